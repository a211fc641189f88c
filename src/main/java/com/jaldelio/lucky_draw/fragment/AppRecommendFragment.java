/*
 * Loads the recommended apps once, with a request that carries moduleName and imei instead of a
 * type. The full list goes to AppInfoAdapter, with datasize set to five. Scroll events then raise
 * datasize by up to five each time the list comes to rest on its last row, so more rows appear in
 * steps without further requests. The list stays hidden behind the loading view until a "000"
 * answer arrives; other answers leave that view shown.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐 tab: the recommended apps (flag 17, moduleName "isRecommended"), shown five more at a time as
 * the list is scrolled to its end.
 */
@SuppressLint("NewApi")
public class AppRecommendFragment extends Fragment implements GetDataCallback {

	private ListView listView;
	private View llLoading;
	private AppInfoAdapter adapter;
	private List<AppInfo> apps = new ArrayList<AppInfo>();

	public AppRecommendFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_recommend, container, false);
		listView = (ListView) v.findViewById(R.id.lv_app_recommend);
		llLoading = v.findViewById(R.id.ll_app_recommend_loading);
		// The adapter is created with no data; it gets the apps only in AddData.
		adapter = new AppInfoAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This fires only when scrolling stops with the last row visible, so a fling to
				// the bottom adds a single step.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// datasize grows by the smaller of five and what is left. With 12 apps it goes
					// from 5 to 10, then to 12, and further scrolls add 0.
					adapter.datasize += Math.min(5, apps.size() - adapter.datasize);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The list is hidden until data arrives, so the scroll listener cannot fire on an empty
		// list.
		listView.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);

		JSONObject request = new JSONObject();
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("imei", ConfigUtils.getIMEI(getActivity()));
		request.put("moduleName", "isRecommended");
		request.put("data", new JSONObject());
		new GetDataTask(this, 17).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		return v;
	}

	@Override
	public void AddData(String s, int code) {
		if (getActivity() == null) {
			return;
		}
		// The timeout returns before the views are switched, so the loading view stays up with the
		// toast.
		if ("REQUEST_ERROR_TIMEOUT".equals(s)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(s);
			String returnCode = jsonObject.getString("returnCode");
			if ("000".equals(returnCode)) {
				apps = AppInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("appList"));
				adapter.setListData(apps);
				// Set after setListData, so each fresh answer starts again from the first step of
				// five.
				adapter.datasize = 5;
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				llLoading.setVisibility(View.GONE);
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
