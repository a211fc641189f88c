/*
 * Shows the packages in a grid. onCreateView builds the adapter and the click listener, then sends
 * one GETPACKLIST request through GetDataTask with flag 20. AddData replaces the packages field
 * with PackageInfo.parseJson's result. The adapter and the click listener both read that field at
 * call time, so after a replacement the grid and the taps use the same new list. The loading view
 * is hidden on every answer.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.db.bean.PackageInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包 tab: the app packages (flag 20); a tap opens the package's apps in PackageDetailActivity.
 */
@SuppressLint("NewApi")
public class AppCollectionFragment extends Fragment implements GetDataCallback {

	private View pbLoading;
	/**
	 * Starts empty, so before the answer the grid has no cells and no tap can reach the listener.
	 */
	private List<PackageInfo> packages = new ArrayList<PackageInfo>();
	private BaseAdapter adapter;

	public AppCollectionFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_collection, container, false);
		pbLoading = v.findViewById(R.id.pb_app_collection_loading);
		GridView gridView = (GridView) v.findViewById(R.id.gv_app_collection);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return packages.size();
			}

			@Override
			public Object getItem(int position) {
				return packages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only recycled cells skip inflation. The image view is looked up and the picture
				// reloaded on every bind, because a reused cell may still show another package's
				// picture.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.index_collection_items, null);
				}
				ImageView pic = (ImageView) convertView.findViewById(R.id.collection_pic);
				CTGameImageLoader.loadImage(getActivity(), packages.get(position).getUrl(), pic);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter drew from, since both read the field
				// at call time.
				PackageInfo info = packages.get(position);
				Intent intent = new Intent(getActivity(), PackageDetailActivity.class);
				// These key strings are the contract with PackageDetailActivity, which receives
				// the package's name, id and picture URL under exactly these spellings.
				intent.putExtra("packagename", info.getName());
				intent.putExtra("packagID", info.getId());
				intent.putExtra("packimageurl", info.getUrl());
				getActivity().startActivity(intent);
			}
		});

		JSONObject request = new JSONObject();
		request.put("type", "GETPACKLIST");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("data", new JSONObject());
		// The thread pool executor keeps this request from waiting behind the other tabs' tasks on
		// AsyncTask's serial executor.
		new GetDataTask(this, 20).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		return v;
	}

	@Override
	public void AddData(String response, int flag) {
		// A detached fragment has no activity for toasts or intents, so a late answer is dropped.
		if (getActivity() == null) {
			return;
		}
		// The loading view is hidden before the answer is inspected, so no spinner remains
		// whatever the outcome.
		pbLoading.setVisibility(View.GONE);
		if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(response);
			String returnCode = jsonObject.getString("returnCode");
			// Only "000" replaces the packages, and "001" opens WelcomeActivity. A missing
			// "packList" reaches parseJson as null and ends in the catch's toast.
			if ("000".equals(returnCode)) {
				packages = PackageInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("packList"));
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
