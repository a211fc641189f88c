/*
 * Builds the category list, sends one GETCLASSLIST request from onCreateView, and fills the list
 * when GetDataTask hands the answer to AddData with flag 18. The adapter reads the categories
 * field on every call, so AddData can swap in a new list and only needs notifyDataSetChanged. The
 * progress view is hidden on any answer, success or not. Nothing retries: a new request goes out
 * only when the view is created again.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.holder.CategoryHolder;
import com.jaldelio.lucky_draw.db.bean.CategoryallInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类 tab: the app categories (flag 18), each row a category with a grid of its child categories;
 * CategoryHolder opens a child's apps.
 */
@SuppressLint("NewApi")
public class AppCategoriesFragment extends Fragment implements GetDataCallback {

	private View pbLoading;
	/**
	 * Starts empty, so the adapter reports zero rows until the answer arrives.
	 */
	private List<CategoryallInfo> categories = new ArrayList<CategoryallInfo>();
	private BaseAdapter adapter;

	public AppCategoriesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_categories, container, false);
		pbLoading = v.findViewById(R.id.pb_app_categories_loading);
		ListView listView = (ListView) v.findViewById(R.id.lv_app_categories);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return categories.size();
			}

			@Override
			public Object getItem(int position) {
				return categories.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CategoryHolder holder;
				// Rows are recycled. A fresh row gets a CategoryHolder stored as its tag, a reused
				// row gets its holder back, and either way the holder is rebound to the current
				// position.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.app_category_group_item, null);
					holder = new CategoryHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (CategoryHolder) convertView.getTag();
				}
				holder.info = categories.get(position);
				holder.setData(getActivity(), holder.info);
				return convertView;
			}
		};
		listView.setAdapter(adapter);

		JSONObject request = new JSONObject();
		// The envelope matches the collection tab's request apart from type; versionId is sent
		// empty and data as an empty object.
		request.put("type", "GETCLASSLIST");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("data", new JSONObject());
		// The thread pool executor lets this request run alongside the other tabs' tasks instead
		// of queueing behind them on AsyncTask's serial executor.
		new GetDataTask(this, 18).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		return v;
	}

	@Override
	public void AddData(String response, int flag) {
		// The answer can arrive after the fragment is detached; without an activity there is no
		// context for toasts or intents, so the answer is dropped.
		if (getActivity() == null) {
			return;
		}
		pbLoading.setVisibility(View.GONE);
		if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(response);
			String returnCode = jsonObject.getString("returnCode");
			// Only "000" replaces the list. "001" opens WelcomeActivity, and any other code shows
			// the retry toast. A parse failure, or a missing "data" or "classList", also shows
			// that toast.
			if ("000".equals(returnCode)) {
				categories = jsonObject.getJSONObject("data").getJSONArray("classList").toJavaList(CategoryallInfo.class);
				adapter.notifyDataSetChanged();
			} else if ("001".equals(returnCode)) {
				getActivity().startActivity(new Intent(getActivity(), WelcomeActivity.class));
			} else {
				Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}
}
