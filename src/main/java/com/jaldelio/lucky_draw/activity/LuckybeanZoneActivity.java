/*
 * Shows the lucky-bean zone screen: a set of tiles that each open another screen, plus an ad
 * carousel fetched from the server. onCreate binds the views, registers this activity as the click
 * listener and sends one background request tagged 16. The reply arrives in AddData, which checks
 * the return code and passes the ad list to initRecommend. initRecommend turns each ad into a
 * clickable image, moves pager and ovalLayout onto an inflated list header, attaches that header
 * to the list and starts the carousel. All tile clicks go through onClick, keyed by view id.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.adapter.holder.AdHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.AspectRatioHeightImageView;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;

import java.util.ArrayList;
import java.util.List;

public class LuckybeanZoneActivity extends BaseActivity implements
		View.OnClickListener, GetDataCallback {
	private ListView listview;
	private ImageView ivBack;
	private TextView tvTitle;
	private View headView;
	private ImgScroll pager;
	private LinearLayout ovalLayout;
	private ProgressBar pb;
	/**
	 * Carousel pages, one image view per ad, rebuilt from scratch on each initRecommend call.
	 */
	private List<View> listViews;
	private ImageView ivChest;//幸运宝箱
	private ImageView ivFlowLottery;//流量抽奖
	private ImageView ivLottery;//抽奖
	private ImageView ivApp;
	private ImageView ivShare;//分享赚豆
	private ImageView ivFingerGuess;//猜拳赚豆
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckybean_zone);

		tvTitle = (TextView) findViewById(R.id.action_bar_title);
		ivBack = (ImageView) findViewById(R.id.action_bar_button_back);
		
		ivChest = (ImageView)findViewById(R.id.chest);
		ivFlowLottery = (ImageView) findViewById(R.id.flow_lottery);
		ivLottery = (ImageView) findViewById(R.id.lottery);
		ivApp = (ImageView) findViewById(R.id.app);
		ivShare = (ImageView) findViewById(R.id.share);
		ivFingerGuess = (ImageView) findViewById(R.id.finger_guess);
		
		tvTitle.setText(R.string.v3_luckybean_zone);

		ivBack.setVisibility(View.VISIBLE);

		pager = ((ImgScroll) findViewById(R.id.gallery_flow_viewpager));
		ovalLayout = ((LinearLayout) findViewById(R.id.layout_dot_bottom));
		pb = (ProgressBar) findViewById(R.id.carousel_loading);
		listview = (ListView) findViewById(R.id.lv_ads);

		ivBack.setOnClickListener(this);
		ivChest.setOnClickListener(this);
		ivFlowLottery.setOnClickListener(this);
		ivLottery.setOnClickListener(this);
		ivApp.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivFingerGuess.setOnClickListener(this);
		
		// The tiles already respond at this point; only the carousel waits for the reply, so the
		// progress bar stays visible until AddData hands over a non-empty list.
		getHeadImageList();
		
		
		
	}

	/**
	 * Hides the list while the header is built. On the first call it inflates the header layout
	 * and points pager and ovalLayout at that layout's views, replacing the ones bound in
	 * onCreate, so the carousel that gets started lives inside the list header. Later calls reuse
	 * the same header.
	 */
	private void initHeadView() {
		listview.setVisibility(View.GONE);

		if (headView == null) {
			headView = getLayoutInflater().inflate(
					R.layout.layout_ad_gallery_flow, null);
			pager = ((ImgScroll) headView
					.findViewById(R.id.gallery_flow_viewpager));
			ovalLayout = ((LinearLayout) headView
					.findViewById(R.id.layout_dot_bottom));
		}
	}

	/**
	 * 获取上方广告图片列表
	 */
	private void getHeadImageList() {
		// The envelope carries the session and device identifiers; the nested data asks for page 1
		// with up to 20 entries.
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("keyword", "");
		data.put("classId", "");
		data.put("pageIndex", 1);
		data.put("pageSize", 20);
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("imei", ConfigUtils.getIMEI(this));
		request.put("data", data);
		// This is added after data is nested, but request holds the same data object and is only
		// serialised below, so "code" is still sent.
		data.put("code", "hotApp");
		// Tag 16 comes back as the flag in AddData and selects the branch that reads the ad list.
		GetDataTask task = new GetDataTask(this, 16);
		// From API 11 on, the thread-pool executor lets this task run alongside other AsyncTasks
		// instead of queueing behind them; older versions only have execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { request.toString() });
		} else {
			task.execute(new String[] { request.toString() });
		}

	}

	/**
	 * 初始化适配器
	 * 
	 * @param recommendList
	 */
	private void initRecommend(JSONArray recommendList) {
		// A null or empty list returns before anything changes, so the list stays as it was and
		// the progress bar stays up.
		if (recommendList == null || recommendList.size() <= 0) {
			return;
		}
		listViews = new ArrayList<View>();
		initHeadView();
		for (int i = 0; i < recommendList.size(); i++) {
			JSONObject obj = recommendList.getJSONObject(i);
			AspectRatioHeightImageView imageView = new AspectRatioHeightImageView(
					this);
			// adType has to be present: equals on a null type throws, and AddData's catch turns
			// that into the error toast.
			String adType = obj.getString("adType");
			AdHolder holder = new AdHolder(obj.getString("adId"), adType,
					obj.getString("adPicUrl"), obj.getString("targetUrl"));
			if (adType.equals("APP")) {// APPs类型
				AppInfo appInfo = AppInfo.parseJson(obj.getJSONObject("app"));
				holder.setAppInfo(appInfo);
			}
			if (adType.equals("PACK")) {
				String packid = obj.getString("packId");
				holder.setPackId(packid);
			}
			// The holder rides on the view's tag, so the click listener reads the ad from the
			// clicked view rather than from the loop variables.
			imageView.setTag(holder);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdHolder adHolder = (AdHolder) v.getTag();
					String adType = adHolder.getAdType();
					if (adType.equals("APP")) {
						Intent intent = new Intent();
						intent.setClass(LuckybeanZoneActivity.this,
								AppDetailActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("appInfo", adHolder.getAppInfo());
						intent.putExtras(data);
						startActivity(intent);
					} else if (adType.equals("MALL")) {
						Intent intent = new Intent();
						intent.setClass(LuckybeanZoneActivity.this,
								MobieMarketActivity.class);
						startActivity(intent);
					} else if (adType.equals("PACK")) {
						Intent intent = new Intent();
						intent.setClass(LuckybeanZoneActivity.this,
								PackageDetailActivity.class);
						intent.putExtra("packagID", adHolder.getPackId());
						intent.putExtra("packimageurl", adHolder.getAdPicUrl());
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(LuckybeanZoneActivity.this,
								ADWebViewActivity.class);
						Bundle data = new Bundle();
						data.putString("url", adHolder.getTargetUrl());
						intent.putExtras(data);
						startActivity(intent);
					}

				}
			});

			CTGameImageLoader.loadImage(LuckybeanZoneActivity.this,
					obj.getString("adPicUrl"), imageView);
			{
				// Full width with wrapped height plus adjustViewBounds lets each image's height
				// follow its own aspect ratio.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(lp);
				imageView.setAdjustViewBounds(true);
				if (listViews != null) {
					listViews.add(imageView);
				}
			}
		}
		listview.addHeaderView(headView);
		// The adapter is built with null data, so the list shows the header and no other rows.
		BaseAdapter adapter = new AppInfoAdapter(this, null);
		listview.setAdapter(adapter);
		pb.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		// Hands the pager the collected image views, the dot container and the dot layout and
		// drawables after the list is visible.
		pager.start(this, listViews, 4 * 1000, ovalLayout,
				R.layout.app_recommend_ad_bottom_item,
				R.id.dot_bottom_item, R.drawable.dot_focused,
				R.drawable.dot_normal);
	}

	@Override
	public void AddData(String result, int flag) {
		// The task reports a timeout as this literal string instead of a server reply, so it is
		// checked before any parsing.
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = JSONObject.parseObject(result);
				String returnCode = jsonObject.getString("returnCode");
				// "000" is success; flag 16 is the only case handled and any other flag does
				// nothing.
				if ("000".equals(returnCode)) {
					switch (flag) {
					case 16:// 获取 AD 图片列表
						JSONArray recommendList = jsonObject.getJSONObject(
								"data").getJSONArray("adList");
						initRecommend(recommendList);
					default:
						break;
					}

				} else if ("001".equals(returnCode)) {
					// "001" opens WelcomeActivity; this screen is not finished.
					Intent intent = new Intent(this, WelcomeActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public Handler GetHandle() {
		return null;
	}


	@Override
	public void onClick(View v) {
		// One Intent and Bundle per click; only the web-based tiles fill the bundle.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch(v.getId()){
		case R.id.action_bar_button_back://返回事件
			this.finish();
			break;
		case R.id.chest://幸运宝箱
			intent.setClass(this, ChestActivity.class);
			startActivity(intent);
			break;
		case R.id.flow_lottery://流量抽奖
			intent.setClass(this, RewardFlowActivity.class);
			// The flow lottery URL carries phone, session id and the device SDK level as query
			// parameters.
			bundle.putString("url", "https://game.example/flowLottery/android-home"
					+ "?phone=" + ConfigUtils.getPhoneNumber(this) + "&sessionId="
					+ ConfigUtils.getSessionId(this) + "&SDK=" + android.os.Build.VERSION.SDK_INT);
			bundle.putString("title", "流量抽奖");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.lottery://抽奖
			intent.setClass(this, BigWheelActivity.class);
			startActivity(intent);
			break;
		case R.id.app:
			intent.setClass(this, AppActivity.class);
			startActivity(intent);
			break;
		case R.id.share://分享赚豆
			intent.setClass(this, ShareActivity.class);
			bundle.putString("url",
					"https://game.example/shareReward_android" + "?phone="
							+ ConfigUtils.getPhoneNumber(this) + "&sessionId="
							+ ConfigUtils.getSessionId(this));
			bundle.putString("title", "分享赚豆");
			// 分享用
			bundle.putString("phone", ConfigUtils.getPhoneNumber(this));
			bundle.putString("sessionId", ConfigUtils.getSessionId(this));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.finger_guess://猜拳赚豆
			intent.setClass(this, FingerGuessingActivity.class);
			bundle.putString("url",
					"https://game.example/fingerGuessing_android" + "?phone="
							+ ConfigUtils.getPhoneNumber(this) + "&sessionId="
							+ ConfigUtils.getSessionId(this));
			bundle.putString("title", "猜拳赚豆");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

}
