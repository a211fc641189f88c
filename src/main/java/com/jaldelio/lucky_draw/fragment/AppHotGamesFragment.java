/*
 * Shows a list of hot games under a rotating ad banner. When the view is created it sends two
 * requests through GetDataTask: tag 16 for the ad list and tag 17 for the app list. Their JSON
 * replies come back through AddData, which fills the banner pager or the list adapter. The list
 * reveals apps five at a time as the user scrolls to the bottom. Three broadcast receivers are
 * registered in onCreateView and unregistered in onDestroy; they change per-app state in the
 * shared apps list and then refresh the adapter.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.SearchResultActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.adapter.holder.AdHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.viewdef.AspectRatioHeightImageView;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppHotGamesFragment extends Fragment implements GetDataCallback {

	/**
	 * Header view holding the ad pager and its dot row; initHeadView creates it and adds it to the
	 * list.
	 */
	private View headView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// On recreation this restores the bundle that onSaveInstanceState stored under
		// KEY_CONTENT; on first creation bundle stays null.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			bundle = savedInstanceState.getBundle(KEY_CONTENT);
		}
		Log.e(TAG, "In AppHotGamesFragment.onCreate");
	}

	private ListView lv;
	private Button btSearch;
	private EditText etInputKeyWord;

	private ListView appListView;

	private AppInfoAdapter adapter;
	private LinearLayout llLoading;
	private DownloadReceiver mDownloadReceiver;
	private InstallReceiver mInstallReceiver;
	private TryUsedReceiver mTryUsedReceiver;
	private PullToRefreshGridView mPullRefreshGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "In AppHotGamesFragment.onCreateView");
		View v = inflater
				.inflate(R.layout.fragment_app_hotgames, container, false);
		lv = (ListView) v.findViewById(R.id.list_package_info);
		btSearch = (Button) v.findViewById(R.id.bt_search_hot_games);
		etInputKeyWord = (EditText) v
				.findViewById(R.id.et_search_input_hot_games);
		// Opens the search screen with the typed keyword under "etSearchInput", which may be an
		// empty string.
		btSearch.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchResultActivity.class);
				intent.putExtra("etSearchInput", etInputKeyWord.getText()
						.toString());
				startActivity(intent);
			}
		});
		appListView = (ListView) v.findViewById(R.id.gv_app_hotgames);
		llLoading = (LinearLayout) v.findViewById(R.id.ll_app_hotgames_loading);
		appListView.setDivider(null);
		// The header is added before setAdapter because older platform versions reject
		// addHeaderView once an adapter is set.
		initHeadView();
		// The adapter starts with no data; the real list is supplied in AddData for tag 17.
		adapter = new AppInfoAdapter(getActivity(), null);
		appListView.setAdapter(adapter);
		appListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops at the last item, show up to 5 more apps
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// datasize grows by at most five and never past apps.size(). With 12 apps it
					// goes 5, 10, 12. If AddData set 5 but only 3 apps arrived, the else branch
					// adds -2, bringing it back to 3.
					if (apps.size() - adapter.datasize >= 5) {
						adapter.datasize += 5;
						adapter.notifyDataSetChanged();
					} else {
						adapter.datasize += apps.size() - adapter.datasize;
						adapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The list stays hidden behind the loading layout until the app-list reply arrives in
		// AddData.
		appListView.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);

		AppDao appDao = new AppDao(getActivity());

		// The task badge lives in the host activity's layout, not in this fragment's view, so it
		// is looked up through getActivity().
		ImageView ivTaskNotice = (ImageView) getActivity().findViewById(
				R.id.action_bar_task_notice);
		if (appDao.hasUncompletedTask()) {
			ivTaskNotice.setVisibility(View.VISIBLE);
		} else {
			ivTaskNotice.setVisibility(View.GONE);
		}

		// Both requests run at the same time and may answer in either order; AddData handles each
		// tag on its own.
		getImageList();
		getAppList();

		// The null checks keep each receiver to one registration per fragment instance if
		// onCreateView runs again; they are unregistered only in onDestroy.
		if (mDownloadReceiver == null) {
			mDownloadReceiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jaldelio.lucky_draw.service.DownloadTask");
			getActivity().registerReceiver(mDownloadReceiver, filter);
		}
		if (mInstallReceiver == null) {
			mInstallReceiver = new InstallReceiver();
			IntentFilter filter = new IntentFilter();
			// Package broadcasts carry a package: URI, so the filter needs the "package" data
			// scheme to match them.
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REPLACED");
			filter.addDataScheme("package");
			getActivity().registerReceiver(mInstallReceiver, filter);
		}
		if (mTryUsedReceiver == null) {
			mTryUsedReceiver = new TryUsedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jaldelio.lucky_draw.service.AppMonitorService");
			getActivity().registerReceiver(mTryUsedReceiver, filter);
		}
		return v;
	}

	/**
	 * Requests the hot list with moduleName "isHot" and an empty data object; the reply is tagged
	 * 17.
	 */
	private void getAppList() {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		request.put("type", "GETHOTGAMESLIST");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("imei", ConfigUtils.getIMEI(getActivity()));

		request.put("moduleName", "isHot");

		request.put("data", data);
		GetDataTask task = new GetDataTask(this, 17);
		// From Honeycomb on, plain execute runs tasks one after another, so the thread-pool
		// executor lets this task run alongside the ad request.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){  
		    // honeycomb  
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request.toString());
		} else {  
		    // pre-honeycomb  
		    task.execute(request.toString());
		}
		
	}

	/*
	 * 
	 * 广告轮播
	 */

	private ImgScroll pager;
	private LinearLayout ovalLayout;
	private List<View> listViews;

	/**
	 * Sends the same request type as getAppList, with no moduleName and an ad-oriented data
	 * object; the reply is tagged 16.
	 */
	private void getImageList() {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("keyword", "");
		data.put("pageIndex", "");
		data.put("pageSize", "");

		request.put("type", "GETHOTGAMESLIST");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("imei", ConfigUtils.getIMEI(getActivity()));

		request.put("data", data);

		// Still sent, because request holds this same data object and serializes it only at
		// toString.
		data.put("code", "tianYi");

		GetDataTask task = new GetDataTask(this, 16);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){  
		    // honeycomb  
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request.toString());
		} else {  
		    // pre-honeycomb  
		    task.execute(request.toString());
		}
	}

	private void initHeadView() {
		// The header is inflated and added only once per list view.
		if (appListView.getHeaderViewsCount() == 0) {
			headView = getActivity().getLayoutInflater().inflate(R.layout.layout_ad_gallery_flow, null);
			pager = (ImgScroll) headView.findViewById(R.id.gallery_flow_viewpager);
			ovalLayout = (LinearLayout) headView.findViewById(R.id.layout_dot_bottom);
			appListView.addHeaderView(headView);
		}
	}
	
	
	
	/**
	 * Stops the banner's auto-scroll timer while the fragment is not visible.
	 */
	@Override
	public void onStop() {
		if(pager != null){
			pager.stopTimer();
		}
		super.onStop();
	}
	
	/**
	 * Stops the banner timer like onStop, for callers that pass a View.
	 */
	public void stop(View v) {
		if(pager != null){
			pager.stopTimer();
		}
	}

	/**
	 * Builds one image view per ad and hands them all to the pager. Each view's tag is an
	 * AdHolder, so the click listener reads the ad from the clicked view. A null or empty array
	 * leaves the pager unstarted.
	 */
	private void initRecommend(JSONArray recommendList) {
		if (recommendList != null && recommendList.size() > 0) {
			Log.e("hotgames", "recommendlist size = " + recommendList.size());
			listViews = new ArrayList<View>();
			for (int i = 0; i < recommendList.size(); i++) {
				JSONObject obj = recommendList.getJSONObject(i);
				AspectRatioHeightImageView imageView = new AspectRatioHeightImageView(getActivity());
				String adType = obj.getString("adType");
				AdHolder holder = new AdHolder(obj.getString("adId"), adType, obj.getString("adPicUrl"), obj
						.getString("targetUrl"));
				// A missing adType throws here; AddData's catch absorbs it and the banner is not
				// started.
				if (adType.equals("APP")) {
					JSONObject appJson = obj.getJSONObject("app");
					AppInfo appInfo = AppInfo.parseJson(appJson);
					holder.setAppInfo(appInfo);

				}
				if (adType.equals("PACK")) {
					holder.setPackId(obj.getString("packId"));
				}
				imageView.setTag(holder);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AdHolder adHolder = (AdHolder) v.getTag();
						String adType = adHolder.getAdType();
						// APP ads open app details with the serialized AppInfo, PACK ads open the
						// package screen with packId, and any other type opens the web view at
						// targetUrl.
						if (adType.equals("APP")) {
							Intent intent = new Intent(getActivity(), AppDetailActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("appInfo", adHolder.getAppInfo());
							intent.putExtras(data);
							getActivity().startActivity(intent);
						} else if (adType.equals("PACK")) {
							Log.e("touch iii", adType);
							Intent intent = new Intent(getActivity(), PackageDetailActivity.class);
							intent.putExtra("packagID", adHolder.getPackId());
							getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ADWebViewActivity.class);
							Bundle data = new Bundle();
							data.putString("url", adHolder.getTargetUrl());
							intent.putExtras(data);
							startActivity(intent);
						}

					}
				});
				CTGameImageLoader.loadImage(getActivity(), obj.getString("adPicUrl"), imageView);
				Log.e("hotgames", "adPicUrl=" + obj.getString("adPicUrl"));
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(true);
				if (listViews != null) {

					listViews.add(imageView);
				}
			}
			Log.e("hotgames", "listviews size=" + listViews.size());
			pager.start(getActivity(), listViews, 4000, ovalLayout, R.layout
					.app_recommend_ad_bottom_item, R.id.dot_bottom_item, R.drawable.dot_focused, R.drawable.dot_normal);

		}

	}

	/**
	 * Stores the bundle under KEY_CONTENT so onCreate can restore it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_CONTENT, bundle);
	}

	/**
	 * Pairs with the registrations in onCreateView; it relies on the activity still being attached
	 * here.
	 */
	@Override
	public void onDestroy() {
		Log.e(TAG, "In AppHotGamesFragment.onDestroy");
		super.onDestroy();
		if (mDownloadReceiver != null)
			getActivity().unregisterReceiver(mDownloadReceiver);
		if (mInstallReceiver != null)
			getActivity().unregisterReceiver(mInstallReceiver);
		if (mTryUsedReceiver != null)
			getActivity().unregisterReceiver(mTryUsedReceiver);
	}

	private final String TAG = "AppHotGamesFragment";
	private final static String KEY_CONTENT = "AppHotGamesFragment:Content";
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private Bundle bundle;
	private Context mContext;

	/**
	 * GetDataTask callback; code is the tag the task was created with. It returns at once if the
	 * fragment is detached, since everything below needs the activity. The timeout marker string
	 * shows a toast. returnCode "000" applies the data, "001" sends the user to the welcome
	 * screen, and any other code is ignored. Parse failures are caught and printed.
	 */
	@Override
	public void AddData(String s, int code) {
		if (getActivity() == null) {
			return;
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(s)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = JSONObject.parseObject(s);
				String returnCode = jsonObject.getString("returnCode");
				if ("000".equals(returnCode)) {
					switch (code) {
						// ad list
						case 16 :
							initRecommend(jsonObject.getJSONObject("data").getJSONArray("adList"));
							break;
						// app list
						case 17 :
							Log.e("step", "hot3");
							// apps is replaced as a whole, so the receivers search this new list
							// from now on.
							apps = AppInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("appList"));
							adapter.setListData(apps);
							// Only the first five apps are shown; scrolling to the end reveals
							// more.
							adapter.datasize = 5;
							adapter.notifyDataSetChanged();
							appListView.setVisibility(View.VISIBLE);
							llLoading.setVisibility(View.GONE);
							break;
					}
				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(getActivity(), WelcomeActivity.class);
					getActivity().startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("AppHotGamesFragment.AddData()      " + e);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows so that state changes made while paused are shown.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles download broadcasts by state: 4 marks the first app whose URL matches; 14 shows and
	 * pulses the task badge. Other states are ignored.
	 */
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null && intent.getAction().equals("com.jaldelio.lucky_draw.service.DownloadTask")) {

				int state = intent.getIntExtra("state", -1);
				switch (state) {
					// downloading
					case 4 :
						String url = intent.getStringExtra("url");
						for (AppInfo app : apps) {
							// Only the first app with a matching URL is updated.
							if (app.getAppUrl().equals(url)) {
								app.setState(4);
								break;
							}
						}

						if (adapter != null)
							adapter.notifyDataSetChanged();
						break;
					// task finished
					case 14 :
						ImageView ivTaskNotice = (ImageView) getActivity().findViewById(R.id.action_bar_task_notice);
						if (!ivTaskNotice.isShown())
							ivTaskNotice.setVisibility(View.VISIBLE);

						AnimationSet set = new AnimationSet(true);

						// Scales the badge from 1.0 to 1.5 around its center over 1000 ms. No
						// fillAfter is set, so it springs back to normal size.
						ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

						set.addAnimation(scale);
						set.setDuration(1000);
						ivTaskNotice.startAnimation(set);
						break;
				}
			}
		}
	}
	/**
	 * Matches an installed package to a list entry by reading the package name inside the APK that
	 * entry would have downloaded. A URL path ending in /a/game.apk gives game.apk in the user app
	 * directory. At the first match the app is set to state 6, its package name is saved under its
	 * appUrl, the list refreshes and the method returns.
	 */
	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				for (AppInfo app : apps) {
					try {
						URL url = new URL(app.getAppUrl());
						File destinationFile = new File(url.getFile());
						String fileName = destinationFile.getName();
						// Joined without a separator, so the directory string must end with one.
						String apkName = StorageUtils.getUserAppDir(context) + fileName;
						PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkName, PackageManager.GET_ACTIVITIES);
						// If that APK file is missing or unreadable, the archive info is null and
						// the entry is skipped.
						if (null != packageInfo && packageName.equals(packageInfo.packageName)) {
							// installed
							app.setState(6);
							AppDao appDao = new AppDao(context);
							ContentValues values = new ContentValues();
							values.put("appPackageName", packageInfo.packageName);
							appDao.updateApp(values, "appUrl=?", new String[] { app.getAppUrl() });
							if (adapter != null)
								adapter.notifyDataSetChanged();
							return;
						}

					} catch (MalformedURLException e) {
					}

				}
			}
		}
	}

	/**
	 * Marks every app whose URL matches as activation-awarded, not just the first, and always
	 * refreshes the adapter.
	 */
	private class TryUsedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String appUrl = intent.getStringExtra("appUrl");
			for (AppInfo app : apps) {
				if (app.getAppUrl().equals(appUrl)) {
					app.setHasActivationAwarded(true);
				}
			}
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Waits 500 ms on a background thread, then on the UI thread appends a blank AppInfo and ends
	 * the pull-to-refresh.
	 */
	private class GetGridDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {

				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (adapter != null) {
				adapter.addApp(new AppInfo());
				adapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Created while the fragment is constructed, so it is bound to that thread's looper; its
	 * switch has no cases, so every message is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

	/**
	 * Hands this fragment's handler to the GetDataCallback caller.
	 */
	@Override
	public Handler GetHandle() {
		return handler;
	}
}
