/*
 * Shows the apps of one category, whose id, title and picture URL arrive as intent extras.
 * onCreate sends a GETAPPLISTBYCLASS request through GetDataTask with request id 19. The reply
 * comes back in AddData, which parses the app list into apps and hands it to the adapter. The list
 * then reveals ten rows at a time as the user scrolls to its end. Two receivers, registered in
 * onCreate and unregistered in onDestroy, update the state of a matching app when a download
 * broadcast or a package install arrives, then refresh the list.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppCategoryItemActivity extends BaseActivity implements GetDataCallback {

	private String classId;
	private String title;
	private String picUrl;

	private Bundle bundle;

	private final String TAG = "AppCategoryItemActivity";

	private TextView tvTitle;
	private TextView tvCategoryName;

	private ImageView image;
	private ImageView ivBack;
	private ImageView ivTask;
	private ListView gridView;

	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private Intent intent;
	
	private DownloadReceiver mDownloadReceiver;
	private InstallReceiver mInstallReceiver;

	private LinearLayout loadingLayout;
	private static final String KEY_CONTENT = "AppCategoryItemActivity:Content";

	private AppInfoAdapter adapter;
	private View headview;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the bundle that onSaveInstanceState stored under KEY_CONTENT, so it is carried
		// into the next save.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			bundle = savedInstanceState.getBundle(KEY_CONTENT);
		}
		setContentView(R.layout.activity_app_category_item);

		intent = getIntent();
		classId = intent.getStringExtra("classId");
		title = intent.getStringExtra("title");
		picUrl = intent.getStringExtra("picUrl");

		tvTitle = (TextView) this.findViewById(R.id.action_bar_title);
		ivBack = (ImageView) this.findViewById(R.id.action_bar_button_back);
		ivTask=(ImageView)this.findViewById(R.id.action_bar_button_task);
		
		tvTitle.setText(title);
		ivBack.setVisibility(View.VISIBLE);
		ivTask.setVisibility(View.VISIBLE);

		loadingLayout = (LinearLayout) findViewById(R.id.ll_app_categoryitem_loading);
		headview = LayoutInflater.from(this).inflate(
				R.layout.activity_app_category_header, null);
		tvCategoryName = (TextView) headview
				.findViewById(R.id.tv_category_name);
		image = (ImageView) headview.findViewById(R.id.image_category_item);
		
		gridView = (ListView) this.findViewById(R.id.gv_category_items);
		// The list stays hidden behind the loading layout until AddData runs, whether the reply is
		// a result, an error or a timeout.
		loadingLayout.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		
		// Shows up to ten more items once the list is scrolled to its end
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
					 // With 25 apps and 10 shown, this branch grows datasize to 20; on the next
					 // scroll only 5 remain, so the else branch sets it to 25; after that the
					 // increment is zero.
					 if (apps.size() - adapter.datasize >=10) {
					adapter.datasize+=10;
					adapter.notifyDataSetChanged();
					 }else {
						adapter.datasize+=apps.size()-adapter.datasize;
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		tvCategoryName.setText(title);
		ivBack.setOnClickListener(new clickListerner());
		ivTask.setOnClickListener(new clickListerner());
		AppDao appDao = new AppDao(this);
		ImageView ivTaskNotice=(ImageView)this.findViewById(R.id.action_bar_task_notice);
		// The action bar dot marks an uncompleted task from the local database; DownloadReceiver
		// can also turn it on later.
		if (appDao.hasUncompletedTask()) {
			ivTaskNotice.setVisibility(View.VISIBLE);
		}else {
			ivTaskNotice.setVisibility(View.GONE);
		}
		CTGameImageLoader.loadImage(this, picUrl, image);

		// Paging is done on the client by the scroll listener, and pageIndex and pageSize are sent
		// empty.
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("keyword", "");
		data.put("id", classId);
		data.put("pageIndex", "");
		data.put("pageSize", "");
		request.put("type", "GETAPPLISTBYCLASS");
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("imei", ConfigUtils.getIMEI(this));
		request.put("data", data);
		// Request id 19 is passed back as the type argument of AddData, whose switch acts only on
		// that value.
		GetDataTask task = new GetDataTask(this,
				19);
		// From Honeycomb on, AsyncTask runs tasks one at a time by default; the thread pool
		// executor lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}
		// The adapter starts on the still empty apps list; AddData later swaps in the parsed list
		// and sets datasize to 10.
		adapter=new AppInfoAdapter(this, apps);
		gridView.setAdapter(adapter);

		
		// Each receiver is created and registered once per instance, and onDestroy unregisters
		// each one that exists.
		if(mDownloadReceiver==null){
			mDownloadReceiver=new DownloadReceiver();
			IntentFilter downloadFilter = new IntentFilter();
			downloadFilter.addAction("com.jaldelio.lucky_draw.service.DownloadTask");
			registerReceiver(mDownloadReceiver, downloadFilter);
		}
		
		if(mInstallReceiver==null){
			mInstallReceiver=new InstallReceiver();
			IntentFilter installFilter = new IntentFilter();
			installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry a package: URI, so the filter needs this data scheme to
			// match them.
			installFilter.addDataScheme("package");
			registerReceiver(mInstallReceiver, installFilter);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// bundle is only ever set from restored state, so this passes it on unchanged, or null if
		// nothing was restored.
		outState.putBundle(KEY_CONTENT, bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mDownloadReceiver!=null){
			unregisterReceiver(mDownloadReceiver);
		}
		if(mInstallReceiver!=null){
			unregisterReceiver(mInstallReceiver);
		}
	}

	/**
	 * Reacts to broadcasts from the download service according to their int extra state; states
	 * other than 3, 4 and 14 are ignored.
	 */
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent downloadIntent){
			if(downloadIntent!=null){
				if(downloadIntent.getAction().equals("com.jaldelio.lucky_draw.service.DownloadTask")){
					int state=downloadIntent.getIntExtra("state", -1);
					switch (state) {
					case 3:
						String errorURL=downloadIntent.getStringExtra("url");
						String errorMessage=downloadIntent.getStringExtra("error");
						break;

					case 4:
						String alreadDownloadUrl=downloadIntent.getStringExtra("url");
						// Marks only the first app whose download URL equals the broadcast URL,
						// then redraws the list.
						for(AppInfo info : apps){
							if(info.getAppUrl().equals(alreadDownloadUrl)){
								info.setState(4);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					case 14:
						// For state 14 the task notice dot is shown and pulsed, scaling from 1x to
						// 1.5x about its centre over one second; fill-after is not set, so it
						// returns to normal size.
						ImageView ivTaskNotice=(ImageView)findViewById(R.id.action_bar_task_notice);
						if (!ivTaskNotice.isShown()) {
							ivTaskNotice.setVisibility(View.VISIBLE);
						}
						AnimationSet animationSet = new AnimationSet(true);
					    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);           
					    animationSet.addAnimation(scaleAnimation);
					    animationSet.setDuration(1000);
					    ivTaskNotice.startAnimation(animationSet);
						break;
					}
				}
			}
		}
	}

	/**
	 * Matches a newly added or replaced package against the downloaded APK of each listed app, and
	 * sets the first match to state 6.
	 */
	private class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				for (AppInfo app : apps) {
					try {
						// The local file name is the last segment of the download URL's path, so a
						// URL with path /files/game.apk maps to game.apk under the user app
						// directory.
						URL url = new URL(app.getAppUrl());
						String filename = new File(url.getFile()).getName();
						String downloadFilePath = StorageUtils
								.getUserAppDir(context) + filename;
						// getPackageArchiveInfo returns null when the file is absent or not a
						// readable APK, and such an app is skipped.
						PackageInfo mPackageInfo = context.getPackageManager()
								.getPackageArchiveInfo(downloadFilePath,
										PackageManager.GET_ACTIVITIES);
						if (mPackageInfo != null) {
							if (packageName.equals(mPackageInfo.packageName)) {
								app.setState(6);	
								adapter.notifyDataSetChanged();
								break;
							}
						}
					} catch (MalformedURLException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Shared by the back and task buttons; it dispatches on the id of the clicked view.
	 */
	class clickListerner implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_button_back:
				finish();
				break;
			case R.id.action_bar_button_task:
				Intent i=new Intent(AppCategoryItemActivity.this,TaskHomeActivity.class);
				AppCategoryItemActivity.this.startActivity(i);
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * Hides the loading view first, then treats results as a timeout marker or as a JSON reply:
	 * code 000 loads the data for type 19, 001 opens WelcomeActivity, and any other code or a
	 * parse failure shows a retry toast.
	 */
	@Override
	public void AddData(String results, int type) {
		loadingLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if ("REQUEST_ERROR_TIMEOUT".equals(results)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(results);
			String returnCode = jsonObject.getString("returnCode");
			if ("000".equals(returnCode)) {
				switch (type) {

					case 19:

						JSONObject json = jsonObject.getJSONObject("data");
						
						JSONArray jsonArray = json.getJSONArray("appList");
						
						
						// apps is replaced here, so from now on the scroll listener and both
						// receivers work on the new list.
						apps = AppInfo.parseJson(jsonArray);
						adapter.setListData(apps);
						// Only the first ten rows are shown until the user scrolls to the end.
						adapter.datasize = 10;
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			} else if ("001".equals(returnCode)) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Exposes the handler below through the GetDataCallback interface.
	 */
	@Override
	public Handler GetHandle() {
		return handler;
	}
	
	
	
	/**
	 * Only messages with what 0 take a branch; any other value falls through to default and does
	 * nothing.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch (msg.what) {
			case 0:
				// Builds a simulated tap; the events are never dispatched
				MotionEvent ev1=MotionEvent.obtain(SystemClock.uptimeMillis(), 
						  SystemClock.uptimeMillis(),
						  MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
						MotionEvent ev2=MotionEvent.obtain(SystemClock.uptimeMillis(), 
						  SystemClock.uptimeMillis(),
						  MotionEvent.ACTION_UP, 300, 238.00003f, 0);

				break;

			default:
				break;
			}
			
		}
	};
	
}
