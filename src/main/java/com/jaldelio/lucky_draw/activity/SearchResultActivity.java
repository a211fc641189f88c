/*
 * Shows search results for a keyword passed in the launching intent. onCreate hides the result
 * list, shows a loading panel and sends the keyword to the server through GetDataTask with flag
 * 66. The reply comes back through AddData, which parses it, replaces appList and binds a new
 * AppInfoSearchAdapter whose datasize starts at 15. After that, the scroll listener on lvAppList
 * raises datasize by up to 15 each time scrolling stops on the last row, so more rows appear page
 * by page. A 001 return code sends the user to WelcomeActivity instead.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppInfoSearchAdapter;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements GetDataCallback,
		View.OnClickListener {
	private TextView title;
	private ImageView back;
	private Context context;
	private Handler handler;
	private TextView appSearchNum;
	private TextView packSearchNum;
	private ListView lvAppList; // 游戏列表
	private ListView lvPackList; // 礼包列表
	private List<AppInfo> appList = new ArrayList<AppInfo>(); // 游戏
	private List<AppInfo> packList = new ArrayList<AppInfo>();// 礼包
	private List<AppInfo> apps = new ArrayList<AppInfo>();// 定义搜索到的游戏列表
	private LoadingDialog progressDialog;
	private LinearLayout llLoading;
	private String keyword;
	private AppInfoSearchAdapter appAdapter;
	private AppInfoSearchAdapter packAdapter;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		// Read from the "etSearchInput" extra; it is URL-encoded below before being placed in the
		// request.
		keyword = this.getIntent().getStringExtra("etSearchInput");// 获得编辑框中输入的内容
		Log.e("WP", "keyword: " + keyword);
		title = (TextView) this.findViewById(R.id.action_bar_title);
		llLoading = (LinearLayout) findViewById(R.id.ll_search_result_loading);
		title.setVisibility(View.VISIBLE);
		title.setText("搜索结果");
		back = (ImageView) this.findViewById(R.id.action_bar_button_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		appSearchNum = (TextView) findViewById(R.id.app_search_list_name);
		// 搜索提供游戏
		lvAppList = (ListView) findViewById(R.id.list_app_search);
		lvAppList.setDivider(null);
		lvAppList.setOnScrollListener(new AbsListView.OnScrollListener() { // 设置滚动监听
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) { // 这个方法是判断当前滚动的状态的
						// Runs only when scrolling has stopped and the last visible position is
						// the final row the list currently reports.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) { // 当滚动停止并且滚动的位置是最底部的时候
							// Reveals one more page of 15 if at least that many results are still
							// hidden; otherwise reveals the rest. With 40 results, datasize goes
							// 15, 30, 40, and further scrolls add 0.
							if ((appList.size() - appAdapter.datasize) >= 15) {
								appAdapter.datasize = appAdapter.datasize + 15;
								appAdapter.notifyDataSetChanged();
							} else {
								// Adds exactly the remaining count, so datasize ends equal to
								// appList.size(); with 10 results and a starting datasize of 15,
								// it is set to 10.
								appAdapter.datasize = appAdapter.datasize
										+ (appList.size() - appAdapter.datasize);
								appAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
		// Stays hidden while the loading panel shows; AddData reverses both on a successful
		// flag-66 reply.
		lvAppList.setVisibility(View.GONE);// 等加载完数据后显示该列表
		llLoading.setVisibility(View.VISIBLE);
		// 1.封装服务器请求参数
		JSONObject object = new JSONObject();
		JSONObject data = new JSONObject();
		object.put("sessionId", ConfigUtils.getSessionId(this));
		object.put("versionId", "");
		object.put("phone", ConfigUtils.getPhoneNumber(this));
		object.put("imsi", ConfigUtils.getIMSI(this));
		object.put("imei", ConfigUtils.getIMSI(this));
		try {
			// The keyword is sent URL-encoded as UTF-8; if the encoding were unsupported, the key
			// would simply be left out of the request.
			object.put("keyword", URLEncoder.encode(keyword, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}// 搜索的关键字
		// 2.连接服务器取得返回数据
		object.put("data", data);
		// Flag 66 is the value AddData switches on to recognise this reply.
		GetDataTask task = new GetDataTask(this, 66);
		// From API 11, plain execute() runs AsyncTasks one at a time, so the thread pool is chosen
		// there to let this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					object.toString());
		} else {
			task.execute(object.toString());
		}

	}

	/**
	 * Gives the list a fixed height that fits every row. It adds the measured height of a fresh
	 * item view for each entry of list, plus the divider height times one less than the adapter's
	 * count. It returns unchanged if no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,
			List<AppInfo> list) {
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = list.size(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED in both directions, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		Log.e("WP", "Num: " + list.size());
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		Log.e("WP", "height  " + params.height);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it closes this screen.
		switch (view.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		}

	}

	@Override
	public void AddData(String data, int flag) {
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Log.e("WP", "AddData!!");
				JSONObject resultObj = JSONObject.parseObject(data);
				String returnCode = resultObj.getString("returnCode");
				Log.e("WP", "returncode " + returnCode);
				JSONObject obj = resultObj.getJSONObject("data");
				Log.e("WP", "obj   " + obj);
				if ("000".equals(returnCode)) {

					switch (flag) {
					case 66:
						String appNum =

						resultObj.getJSONObject("data").getString("appNum");

						String packNum = resultObj.getJSONObject("data")
								.getString("packNum");
						// The counts arrive as strings; when both are "0", only the message is set
						// and no adapter is bound, though the list is still made visible.
						if ("0".equals(appNum) && "0".equals(packNum)) {

							appSearchNum.setText("没有找到相关的应用或专题");
						} else {
							appSearchNum.setText("已找到" + appNum + "个相关应用,"
									+ packNum + "个相关专题");
							// Replaces the field rather than adding to it, so the scroll listener,
							// which reads appList, sees the new results.
							appList = AppInfo.parseJsonToPack(resultObj
									.getJSONObject("data").getJSONArray("list"));
							Log.e("WP", "apps " + appList.size());
							appAdapter = new AppInfoSearchAdapter(this, appList);
							Log.e("WP", "appList " + appList.size());
							// The first page shows 15 rows; the scroll listener grows this value
							// from here.
							appAdapter.datasize = 15;
							lvAppList.setAdapter(appAdapter);// 载入数据

						}
						lvAppList.setVisibility(View.VISIBLE);
						llLoading.setVisibility(View.GONE);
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
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * 将搜索结果分为应用和专题
	 */
	private void initSearch(List<AppInfo> all) {
		// Sorts entries into appList or packList by a case-insensitive type of "APP" or "PACK";
		// other types are dropped. It appends, so calling it twice duplicates entries.
		for (AppInfo a : all) {
			if (a.getType().equalsIgnoreCase("APP")) {
				appList.add(a);
			} else if (a.getType().equalsIgnoreCase("PACK")) {

				packList.add(a);
			}

		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

}
