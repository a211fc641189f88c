/*
 * Runs a home navigation screen: a carousel header, a marquee line, menu tiles and a user summary
 * page. onCreateView inflates the layout, routes every click to this fragment, and starts three
 * GetDataTask requests tagged 14 (user info), 16 (recommended ads) and 38 (marquee text). Each
 * task reports back through AddData, which checks the return code and sends the payload, by tag,
 * to initUserinfo, initRecommend or the marquee view. initRecommend builds the carousel pages,
 * with the user summary view first and then one image per ad; tapping an ad opens a screen chosen
 * by its ad type. The carousel timer is stopped in onStop.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.BigWheelActivity;
import com.jaldelio.lucky_draw.activity.CustomerServiceActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.MobieMarketActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.PicGuessInfoActivity;
import com.jaldelio.lucky_draw.activity.UserInfoActivity;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.adapter.holder.AdHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.viewdef.AspectRatioHeightImageView;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NavigationFragment extends Fragment implements View.OnClickListener,GetDataCallback {

	/**
	 * Filled with the "content" string of the tag-38 response.
	 */
	private TextView tvMarquee;
	private RelativeLayout lytWheel;
	private RelativeLayout lytBeans;
	private RelativeLayout lytNetwork;
	private RelativeLayout lytApp;
	private RelativeLayout lytAward;
	private RelativeLayout lytNetAddrs;
	private RelativeLayout lytPhoneGuide;
	private RelativeLayout lytCustomerService;
	
	private Button btnBack;//返回按钮
	
	/**
	 * First found in rootLayout, then replaced by the copy inside headView when initHeadView
	 * inflates the header, so pager.start drives the carousel in the list header.
	 */
	private ImgScroll pager;
	private LinearLayout ovalLayout;
	
	/**
	 * Carousel header added to listview; it holds the pager and dot row used by initRecommend.
	 */
	private View headView;//需要显示的对象
	/**
	 * Carousel pages in display order: the user summary view first, then one image per ad. Rebuilt
	 * on each initRecommend call.
	 */
	private List<View> listViews; // pager滚动条目

	private Context context;//调用该fragment的上下文类
	/**
	 * Inflated on its own, not into rootLayout, because it becomes the first carousel page instead
	 * of a fixed part of the screen.
	 */
	private View userInfoView;


	private ListView listview; //广告位轮放所在的列表
	private ScrollView svFirstmenu;
	private LinearLayout lytFirstmenu;
	private LinearLayout lytSecondmenu;
	
	private RelativeLayout rootLayout; //这个类中的最大父类
	/**
	 * Shown while the ads load; hidden once initRecommend has built the carousel.
	 */
	private ProgressBar pb;

	
	private TextView indexUserphone;
	private TextView infoRemainopp;
	private TextView infoUsedopp;
	private TextView infoGotopp;
	private TextView infoRemainflow;
	private TextView infoUsedflow;
	private TextView infoSumflow;
	private TextView infoRemainluckbeans;
	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The instance survives configuration changes. context is taken again with each view.
		 setRetainInstance(true);
		 context = getActivity();
	 }
	 
	 //  加载滚动图片显示
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		// Inflated with no parent; the returned root is handed straight back to the framework as
		// this fragment's view.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation, null);
		
		pager = (ImgScroll) rootLayout.findViewById(R.id.gallery_flow_viewpager);
		ovalLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_dot_bottom);
		tvMarquee = (TextView)rootLayout.findViewById(R.id.tv_navvigation_marguee);
		lytWheel = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_wheel);
		lytBeans = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_beans);
		lytApp = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_hot_app);
		lytAward = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_award);
		lytNetwork = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_hot_app);
		lytCustomerService = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_customer_service);
		lytNetAddrs = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_net_addr);
		lytPhoneGuide = (RelativeLayout)rootLayout.findViewById(R.id.lyt_navigation_phone_guide);
		btnBack = (Button)rootLayout.findViewById(R.id.btn_navigation_back);
		svFirstmenu = (ScrollView)rootLayout.findViewById(R.id.sv_navigation);
		lytFirstmenu = (LinearLayout)rootLayout.findViewById(R.id.lyt_navigation_firstmenu);
		lytSecondmenu = (LinearLayout)rootLayout.findViewById(R.id.lyt_navigation_secondmenu);
		listview = (ListView)rootLayout.findViewById(R.id.lv_app_hotgames); //以此区域来显示广告
		pb = (ProgressBar)rootLayout.findViewById(R.id.progressBar_navigation_loading);
		
		userInfoView=getActivity().getLayoutInflater().inflate(R.layout.indexpage_userinfo_layout, null);
		indexUserphone = (TextView)userInfoView.findViewById(R.id.index_userphone);
		infoRemainopp = (TextView)userInfoView.findViewById(R.id.info_remainopp);
		infoUsedopp = (TextView)userInfoView.findViewById(R.id.info_usedopp);
		infoGotopp = (TextView)userInfoView.findViewById(R.id.info_gotopp);
		infoRemainflow = (TextView)userInfoView.findViewById(R.id.info_remainflow);
		infoUsedflow = (TextView)userInfoView.findViewById(R.id.info_usedflow);
		infoSumflow = (TextView)userInfoView.findViewById(R.id.info_sumflow);
		infoRemainluckbeans = (TextView)userInfoView.findViewById(R.id.info_remainluckbeans);
		// The "more" link inside the summary page shares the fragment's onClick switch with the
		// menu tiles.
		userInfoView.findViewById(R.id.more_user_info).setOnClickListener(this);
		
		lytWheel.setOnClickListener(this);
		lytBeans.setOnClickListener(this);
		lytNetwork.setOnClickListener(this);
		lytApp.setOnClickListener(this);
		lytAward.setOnClickListener(this);
		lytNetAddrs.setOnClickListener(this);
		lytPhoneGuide.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		lytCustomerService.setOnClickListener(this);
		
		//获取系统用户信息
		getNetUserInfoData();
		//获取跑马灯
		getMarquee();
		// recommend app
		getRecommend();	// app scroll
		
		// The three requests are already running in the background; their results arrive later
		// through AddData, after this view has been returned.
		return rootLayout;
	}
	
	
	//获取用户信息
	private void getNetUserInfoData(){
		// The user info request sends an empty data object and asks for a refresh via update
		// "true"; its result comes back under tag 14.
		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		
		obj.put("sessionId", ConfigUtils.getSessionId(context));
		obj.put("versionId", "");
		obj.put("phone", ConfigUtils.getPhoneNumber(context));
		obj.put("imsi", ConfigUtils.getIMSI(context));
		obj.put("update", "true");
		obj.put("data", data);
		//开启获取数据的任务
		GetDataTask task = new GetDataTask(this, 14);
		
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool lets
		// the three startup requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					obj.toString());
		} else {
			task.execute(obj.toString());
		}
		
	}

	/**
	 * 获取推荐
	 */
	private void getRecommend() {
		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		
		data.put("keyword", "");
		data.put("classId", "");
		// Asks for the first page of up to 20 recommendations; the response is read from
		// data.adList under tag 16.
		data.put("pageIndex", 1);
		data.put("pageSize", 20);
		
		obj.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		obj.put("versionId", "");
		obj.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		obj.put("imsi", ConfigUtils.getIMSI(getActivity()));
		obj.put("data", data);
		//增加一个 请求的参数 homeRecommend
		data.put("code", "homeRecommend");
		
		
		// 异步获取数据
		GetDataTask task = new GetDataTask(this, 16);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj.toString());
		} else {
			task.execute(obj.toString());
		}
		
		
	}

	@SuppressLint("NewApi")
	private void getMarquee() {
		JSONObject obj = new JSONObject();
		JSONObject XindexPageParam = new JSONObject();
		
		obj.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		obj.put("versionId", "");
		obj.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		obj.put("imsi", ConfigUtils.getIMSI(getActivity()));
		// Unlike the recommendation request, this one puts code at the top level beside userType;
		// its reply is read from data.content.
		obj.put("code", "marquee");
		obj.put("userType", "android");
		obj.put("data", XindexPageParam);
		
		GetDataTask task = new GetDataTask(this, 38);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj.toString());
        } else {
            task.execute(obj.toString());
        }
	}

	//实现点击事件
	@Override
	public void onClick(View v) {
		
		// The cast runs on every click, so any tap throws ClassCastException unless the host
		// activity is a HomeActivity.
		HomeActivity activity = ((HomeActivity)getActivity());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Log.e("onClick","viewId："+v.getId());
		//下面根据用户不同动作的逻辑判断
		switch (v.getId()) {
		case R.id.lyt_navigation_wheel:
			intent.setClass(getActivity(), BigWheelActivity.class);
			startActivity(intent);
			break;
		case R.id.lyt_navigation_customer_service://在线客服
			intent.setClass(getActivity(), CustomerServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.more_user_info:
			intent.setClass(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.lyt_navigation_beans://我的金币
			intent.setClass(getActivity(),PicGuessInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.lyt_navigation_award:
			// The award tile opens no screen of its own; the host activity handles it.
			activity.clickAwardButton(true);
			break;
		case R.id.lyt_navigation_net_addr://网址大全
			intent.setClass(getActivity(),ADWebViewActivity.class);
			bundle.putString("title", "网址大全");
			bundle.putString("url", "http://portal.example/web_url_android");
			// Only the web directory page passes isWebsite; the phone guide below sends just title
			// and url.
			bundle.putString("isWebsite", "true");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.lyt_navigation_phone_guide://手机指南
			intent.setClass(getActivity(),ADWebViewActivity.class);
			bundle.putString("title", "手机指南");
			bundle.putString("url", "http://portal.example/guide/index");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_navigation_back:
			// The back button returns from the second-level menu to the first by swapping their
			// visibility.
			lytFirstmenu.setVisibility(View.VISIBLE);
			lytSecondmenu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	//返回的数据逻辑
	@Override
	public void AddData(String data, int flag) {
		// Results can arrive after the fragment is detached; without an activity there is nothing
		// to toast or start, so they are dropped.
		if (getActivity() == null) {
			return;
		}
		Log.e("data flag", flag + "");
		Log.e("data msg", data);
		// 如果没有获取到游戏数据
		if("REQUEST_ERROR_TIMEOUT".equals(data)){
			// The task reports a timeout as this literal string instead of JSON, so it is checked
			// before parsing.
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject json = JSONObject.parseObject(data);
				String returnCode = json.getString("returnCode");

				// Only "000" counts as success; "001" is ignored silently, and any other code,
				// including a missing one, shows a retry toast.
				if("000".equals(returnCode)) {
					// The flag is the tag given to GetDataTask when the request started; other
					// flags are ignored.
					switch (flag) {
					case 14:
						JSONObject obj=json.getJSONObject("data");
						initUserinfo(obj);
						break;
					case 16://获取推荐机制
						JSONObject json_dat = json.getJSONObject("data");
						JSONArray recommendList = json_dat.getJSONArray("adList");
						initRecommend(recommendList);
						break;
					case 38://获取滚动条
						JSONObject xindaPageDat = json.getJSONObject("data");
						String marguee = xindaPageDat.getString("content");
						tvMarquee.setText(marguee);
						break;
					}
				} else if(!"001".equals(returnCode)){ //错误获取获取数据
					Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Parse failures and missing keys in the payload are printed and leave the UI
				// unchanged.
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public Handler GetHandle() {
		// Returns null, so this callback supplies no Handler to its callers.
		return null;
	}
	
	/**
	 * Fills the summary page that becomes the first carousel page. Counts are tinted yellow for
	 * current balances and orange for monthly and total figures, each scaled up by 1.2.
	 */
	private void initUserinfo(JSONObject ob){
		indexUserphone.setText(ConfigUtils.getPhoneNumber(context));
		// Negative or missing lottery values are shown as 0; for example -2 becomes 0.
		float lottery=ob.getFloatValue("lottery")>0?ob.getFloatValue("lottery"):0;//免费获取的可用幸运机会次数，不能小于0
		String sumAvailable=ob.getString("sumAvailable");//流量累计可用
		// The traffic fields arrive as strings and are turned into longs here so that used traffic
		// can be derived below.
		long sumAvailableI=StorageUtils.getTrafficFormatted(sumAvailable);
		float MusedInThisMonth=ob.getFloatValue("usedInThisMonth");//当月共使用的幸运机会次数
		float MgotInThisMonth=ob.getFloatValue("earnedInThisMonth");//当月共获得的幸运机会次数
		String sumTotal=ob.getString("sumTotal");//累计获得总流量
		long sumTotalI=StorageUtils.getTrafficFormatted(sumTotal);//累计获得总流量(转换)
		// Used traffic is total minus available; for example a total of 500 and 120 available
		// gives 380, in whatever unit getTrafficFormatted returns.
		long usedTraffic=sumTotalI-sumAvailableI;//已用流量
		int luckybeans=ob.getIntValue("luckyBeans");//当前用户拥有的幸运豆
		
		
		
		String i=lottery+"次";
		Spannable span=new SpannableString(i);
		// The span stops one character early so the trailing "次" keeps its normal style; for 3.0f
		// the text "3.0次" has length 4, and the span covers 0..3, that is "3.0".
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_yellow_color)), 0, i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoRemainopp.setText(span);
		
		i=StorageUtils.getSizeFormatted(sumAvailableI);
		span=new SpannableString(i);
		// Formatted sizes keep their last two characters out of the span, so only the leading
		// number is enlarged and tinted.
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_yellow_color)), 0, i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoRemainflow.setText(span);
		
		// The bean count has no suffix, so the span covers the whole string.
		i=""+luckybeans;
		span=new SpannableString(i);
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_yellow_color)), 0, i.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoRemainluckbeans.setText(span);
		
		i=MusedInThisMonth+"次";
		span=new SpannableString(i);
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_orange_color)), 0, i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoUsedopp.setText(span);
		
		i=MgotInThisMonth+"次";
		span=new SpannableString(i);
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_orange_color)), 0, i.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoGotopp.setText(span);
		
		i=StorageUtils.getSizeFormatted(sumTotalI);
		span=new SpannableString(i);
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_orange_color)), 0,i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoSumflow.setText(span);
		
		i=StorageUtils.getSizeFormatted(usedTraffic);
		span=new SpannableString(i);
		span.setSpan(new RelativeSizeSpan(1.2f),0,i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_orange_color)), 0, i.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoUsedflow.setText(span);

	}
	/**
	 * 根据推荐列表生成广告轮播图片，并按广告类型处理点击
	 * 
	 * @param recommendList
	 */
	private void initRecommend(JSONArray recommendList) {
		// A null or empty list leaves the progress bar up and builds no carousel.
		if (recommendList != null && recommendList.size() > 0) {
			listViews = new ArrayList<>();

			initHeadView();
			// The user summary always comes first, ahead of the ads.
			listViews.add(userInfoView);

			for (int i = 0; i < recommendList.size(); i++) {
				JSONObject obj = recommendList.getJSONObject(i);

				AspectRatioHeightImageView img = new AspectRatioHeightImageView(getActivity());
				// Each ad must carry adType, since it is compared with equals here and again in
				// the click handler.
				final String adType = obj.getString("adType");
				// 这里把 广告类型传进去
				img.setTag(new AdHolder(obj.getString("adId"), adType,obj.getString("adPicUrl"),
						obj.getString("targetUrl")));// 根据tag来进行操作
				
				//当是APP类型的时候
				if (adType.equals("APP")) {
					// APP ads carry a nested app object, parsed once here and kept on the holder
					// for the detail screen.
					AppInfo appInfo = AppInfo.parseJson(obj.getJSONObject("app"));
					( (AdHolder)img.getTag()).setAppInfo(appInfo);//在appInfo中的类中注入
				}
				//当是流量包广告类型的时候
				if (adType.equals("PACK")) {
					(  (AdHolder)img.getTag()).setPackId(obj.getString("packId"));
				}

				// The click handler reads everything from the view's AdHolder tag instead of the
				// loop variables, so each image opens its own ad.
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AdHolder holder = (AdHolder) v.getTag();

						String adType = holder.getAdType();

						Log.e("touch iii", adType);

						//app 下载
						if(adType.equals("APP")) {
							Intent intent = new Intent(getActivity(), AppDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("appInfo", holder.getAppInfo());
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						} else if(adType.equals("MALL")) {
							//卖场下载
							Intent intent = new Intent(getActivity(), MobieMarketActivity.class);
							getActivity().startActivity(intent);
						} else if(adType.equals("PACK")) {
							//游戏其余广告 流量包
							Log.e("touch iii", adType);
							// PACK ads pass only the pack id, under the extra key "packagID".
							Intent intent = new Intent(getActivity(), PackageDetailActivity.class);
							intent.putExtra("packagID",holder.getPackId());
							getActivity().startActivity(intent);
						} else {//游戏其余广告
							// Any type other than APP, MALL or PACK falls back to a web view of
							// the ad's targetUrl.
							Intent intent = new Intent(getActivity(), ADWebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", holder.getTargetUrl());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				// 加载图片
				CTGameImageLoader.loadImage(getActivity(), obj.getString("adPicUrl"), img);
				// Full width with wrap-content height plus adjustViewBounds lets the image's
				// aspect ratio set the page height.
				img.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				img.setAdjustViewBounds(true);
				if (listViews != null) {
					listViews.add(img);
				}
			}
			// The header is added before setAdapter, which older ListView versions require for
			// addHeaderView to work.
			listview.addHeaderView(headView);
			AppInfoAdapter adapter = new AppInfoAdapter(getActivity(), null);
			listview.setAdapter(adapter);
			pb.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// Starts auto-scroll over listViews with an interval argument of 5000, drawing one dot
			// per page in ovalLayout from the given item layout and focused and normal drawables.
			pager.start(getActivity(), listViews, 5000, ovalLayout,
					R.layout.app_recommend_ad_bottom_item, R.id.dot_bottom_item,
					R.drawable.dot_focused, R.drawable.dot_normal);// 设置圆点
		}
	}
	private void initHeadView() {
		// The header is inflated once for each list view. Later calls for the same list reuse it,
		// along with its pager and dot layout.
		if (listview.getHeaderViewsCount() == 0) {
			headView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_ad_gallery_flow, null);
			// Re-pointing pager and ovalLayout here is what makes pager.start in initRecommend use
			// the header's views, not the ones found in rootLayout.
			pager = (ImgScroll) headView
					.findViewById(R.id.gallery_flow_viewpager);
			ovalLayout = (LinearLayout) headView
					.findViewById(R.id.layout_dot_bottom);
		}
	}
	
	
	@Override
	public void onStop() {
		// Stopping the timer before super.onStop keeps the carousel from scrolling while the
		// screen is not visible.
		if (pager != null) {
			pager.stopTimer();
		}
		super.onStop();
	}
	/**
	 * Stops auto-scroll just as onStop does; the view argument is not used.
	 */
	public void stop(View view) { //停止自动 分时
		if (pager != null) {
			pager.stopTimer();
		}
	}
}
