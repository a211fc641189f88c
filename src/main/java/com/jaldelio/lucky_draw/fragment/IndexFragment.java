/*
 * Builds the app's home screen as a Fragment. onCreateView picks one of two layouts through
 * ConfigUtils.getIstelecom, wires click handlers and starts several background GetDataTask
 * requests, each tagged with an integer flag. Every response comes back through AddData, which
 * checks the return code and uses the flag to choose a parser and an init method. That init method
 * inflates item views into the matching container and hides its progress bar. The list fields
 * carry parsed results from AddData to the init methods, which re-read the same getIstelecom
 * switch and so must agree with the layout inflated earlier. onClick sends taps to other
 * activities, and onStop halts the ad pager's timer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.FlowZoneActivity;
import com.jaldelio.lucky_draw.activity.GameIntroductionActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.LuckybeanZoneActivity;
import com.jaldelio.lucky_draw.activity.MobieMarketActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.ShareActivity;
import com.jaldelio.lucky_draw.activity.ShoppingMallWebActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AppInfoAdapter;
import com.jaldelio.lucky_draw.adapter.IndexAppInfoAdapter;
import com.jaldelio.lucky_draw.adapter.holder.AdHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.bean.AwardInfo;
import com.jaldelio.lucky_draw.db.bean.ConvenienceServiceInfo;
import com.jaldelio.lucky_draw.db.bean.IndexGoods;
import com.jaldelio.lucky_draw.db.bean.PackageInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.AspectRatioHeightImageView;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;
import com.jaldelio.lucky_draw.viewdef.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every statically wired view, so all of them share the single
 * onClick switch. It is also the GetDataCallback for every request it starts, so each response
 * arrives in AddData and is told apart only by the flag given to GetDataTask.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IndexFragment extends Fragment implements OnClickListener,
        GetDataCallback {
    RelativeLayout redeemRoot;
    /**
     * Pages handed to the ad pager. initRecommend rebuilds this list each time it receives a
     * non-empty ad list; in the getIstelecom layout the user-info panel is the first page.
     */
    private List<View> listViews;
    private ProgressBar pb;
    private LinearLayout ovalLayout;
    TextView trialAll;
    TextView redeemAll;
    TextView collectionAll;
    private ListView listview;
    private ProgressBar pbTrial;
    LinearLayout redeemLayout;
    private ProgressBar pbRedeem;
    LinearLayout trialLayout;
    /**
     * Header holding the ad pager and its dots. initHeadView inflates it only while the list has
     * no header views, and initRecommend then adds it as the list header.
     */
    private View headView;
    /**
     * Inflated only in the getIstelecom branch, so it stays null in the other layout;
     * initRecommend checks it before adding it as a pager page.
     */
    private View userInfoView;
    /**
     * First taken from the root layout, then replaced by the pager inside headView when
     * initHeadView inflates a header. Later start and stopTimer calls act on whichever pager was
     * assigned last.
     */
    private ImgScroll pager;
    /**
     * Set in both onCreate and onCreateView. Because the instance is retained, it is refreshed to
     * the current activity each time the view is rebuilt.
     */
    private Context context;
    private ProgressBar pbCollection;
    private ProgressBar pbConvenience;
    private ProgressBar pbShop;

    /**
     * The parsed result lists start empty and are replaced wholesale by AddData before the
     * matching init method reads them. An empty response therefore adds no item views but still
     * hides the progress bar.
     */
    private List<AppInfo> trialApps = new ArrayList<AppInfo>();
    private List<IndexGoods> shopGoods = new ArrayList<IndexGoods>();
    private List<AwardInfo> redeemGoods = new ArrayList<AwardInfo>();
    private List<PackageInfo> packages = new ArrayList<PackageInfo>();

    LinearLayout collectionLayout;
    LinearLayout convenienceLayout;
    private List<ConvenienceServiceInfo> convenienceServiceList = new ArrayList<ConvenienceServiceInfo>();
    private RelativeLayout rootLayout;

    /**
     * Telecom
     */
    LinearLayout shopAllV3;
    LinearLayout shopLayout;
    LinearLayout redeemAllV3;
    LinearLayout appAllV3;
    private MyGridView appGridView;
    private ImageView ivLuckybeans;
    private ImageView ivFlow;
    private ImageView ivShoppingMall;
    private ImageView ivMystery;

    /**
     * Labels and tappable areas of the user-info panel; all are looked up in userInfoView, not
     * rootLayout, so they exist only in the getIstelecom layout.
     */
    private LinearLayout indexFluxLl;
    private TextView indexFlux;
    private LinearLayout indexMsgLl;
    private TextView indexMsg;
    private LinearLayout indexVoiceLl;
    private TextView indexVoice;
    private LinearLayout indexCreditLl;
    private TextView indexCredit;
    private LinearLayout indexLotteryLl;
    private TextView indexLottery;
    private LinearLayout indexLuckybeanLl;
    private TextView indexLuckybean;
    private LinearLayout indexMoreUserInfoLl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 屏幕旋转时不会重新执行一系列生命周期方法
        setRetainInstance(true);
        // Retaining the instance keeps fields such as the result lists across a configuration
        // change. onCreateView still runs again for the new activity and then re-issues every
        // request.
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed here as well, because a retained fragment may be attached to a new activity
        // since onCreate last ran.
        context = getActivity();

        // Everything below depends on this switch: the two layouts hold different view ids, and
        // the later init methods branch on the same call. The switch therefore has to return the
        // same answer for the whole life of the view.
        if (!ConfigUtils.getIstelecom(context)) {
            rootLayout = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_index, null);
            collectionLayout = (LinearLayout) rootLayout
                    .findViewById(R.id.fragment_index_collection_content);
            trialAll = ((TextView) rootLayout.findViewById(R.id.beansapp_all));
            collectionAll = ((TextView) rootLayout
                    .findViewById(R.id.collection_all));
            convenienceLayout = (LinearLayout) rootLayout
                    .findViewById(R.id.fragment_index_convenience_content);

            redeemRoot = (RelativeLayout) rootLayout
                    .findViewById(R.id.fragment_index_redeem_layout);
            redeemAll = (TextView) rootLayout.findViewById(R.id.redeem_all);

            pbCollection = (ProgressBar) rootLayout
                    .findViewById(R.id.collection_loading);
            pbConvenience = (ProgressBar) rootLayout
                    .findViewById(R.id.convenience_loading);
            pbRedeem = (ProgressBar) rootLayout.findViewById(R.id.redeem_loading);

            trialLayout = (LinearLayout) rootLayout
                    .findViewById(R.id.fragment_index_app_content);
            trialAll.setOnClickListener(this);
            redeemAll.setOnClickListener(this);
            collectionAll.setOnClickListener(this);
            // Only this layout has the collection and convenience containers, so their requests
            // (flags 20 and 78) start only here. Their callbacks dereference pbCollection and
            // pbConvenience, which exist only in this branch.
            getColection();
            getConvenienceServices();
        } else {
            // The user-info panel is inflated separately and not attached to rootLayout.
            // initRecommend later places it inside the ad pager as its first page.
            userInfoView = getActivity().getLayoutInflater().inflate(
                    R.layout.indexpage_userinfo_layout, null);

            rootLayout = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_index_v3, null);
            ivLuckybeans = (ImageView) rootLayout.findViewById(R.id.v3_index_luckybean_lump);
            ivFlow = (ImageView) rootLayout.findViewById(R.id.v3_index_flow_lump);
            ivShoppingMall = (ImageView) rootLayout.findViewById(R.id.v3_index_shop_lump);
            ivMystery = (ImageView) rootLayout.findViewById(R.id.v3_index_mystery_lump);

            indexFlux = (TextView) userInfoView.findViewById(R.id.v3_index_flux_value);
            indexMsg = (TextView) userInfoView.findViewById(R.id.v3_index_msg_value);
            indexVoice = (TextView) userInfoView.findViewById(R.id.v3_index_voice_value);
            indexCredit = (TextView) userInfoView.findViewById(R.id.v3_index_credit_value);
            indexLottery = (TextView) userInfoView.findViewById(R.id.v3_index_lottery_value);
            indexLuckybean = (TextView) userInfoView.findViewById(R.id.v3_index_luckybean_value);

            indexFluxLl = (LinearLayout) userInfoView.findViewById(R.id.flux_area);
            indexMsgLl = (LinearLayout) userInfoView.findViewById(R.id.msg_area);
            indexVoiceLl = (LinearLayout) userInfoView.findViewById(R.id.voice_area);
            indexCreditLl = (LinearLayout) userInfoView.findViewById(R.id.credit_area);
            indexLotteryLl = (LinearLayout) userInfoView.findViewById(R.id.lottery_area);
            indexLuckybeanLl = (LinearLayout) userInfoView.findViewById(R.id.luckybean_area);

            indexMoreUserInfoLl = (LinearLayout) userInfoView.findViewById(R.id.more_user_info);

            pbShop = (ProgressBar) rootLayout.findViewById(R.id.shop_loading);

            shopAllV3 = (LinearLayout) rootLayout.findViewById(R.id.v3_shop_all_layout);
            shopLayout = (LinearLayout) rootLayout.findViewById(R.id.fragment_index_shop_content);

            redeemAllV3 = (LinearLayout) rootLayout.findViewById(R.id.v3_redeem_all_layout);

            appAllV3 = (LinearLayout) rootLayout.findViewById(R.id.v3_app_all_layout);

            appGridView = (MyGridView) rootLayout.findViewById(R.id.fragment_index_app_content);
            // Making the grid non-focusable keeps it from taking focus from the surrounding
            // scrolling layout when its adapter is set.
            appGridView.setFocusable(false);
            indexFluxLl.setOnClickListener(this);
            indexMsgLl.setOnClickListener(this);
            indexVoiceLl.setOnClickListener(this);
            indexCreditLl.setOnClickListener(this);
            indexLotteryLl.setOnClickListener(this);
            indexLuckybeanLl.setOnClickListener(this);
            indexMoreUserInfoLl.setOnClickListener(this);

            ivFlow.setOnClickListener(this);
            ivLuckybeans.setOnClickListener(this);
            ivShoppingMall.setOnClickListener(this);
            ivMystery.setOnClickListener(this);
            shopLayout.setOnClickListener(this);

            shopAllV3.setOnClickListener(this);
            redeemAllV3.setOnClickListener(this);
            appAllV3.setOnClickListener(this);

            // Only this branch requests user info (flag 14) and shop goods (flag 93). Their
            // handlers write into userInfoView's labels and shopLayout, which the other layout
            // lacks.
            getUserInfoData();

            getEcoupon();
        }

        // These lookups apply to both layouts, so both layout files must define these ids.
        // redeemLayout in particular is used unconditionally.
        pb = (ProgressBar) rootLayout.findViewById(R.id.progressBar_navigation_loading);
        pager = (ImgScroll) rootLayout.findViewById(R.id.gallery_flow_viewpager);

        ovalLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_dot_bottom);
        redeemLayout = (LinearLayout) rootLayout.findViewById(R.id.fragment_index_redeem_content);
        pbRedeem = (ProgressBar) rootLayout.findViewById(R.id.redeem_loading);

        redeemLayout.setOnClickListener(this);
        pbTrial = (ProgressBar) rootLayout.findViewById(R.id.trail_loading);

        listview = (ListView) rootLayout.findViewById(R.id.lv_app_hotgames);

        // Requests shared by both layouts: trial apps (17), redeem goods (80) and ads (16). Their
        // responses can arrive in any order because each fills its own container.
        getTrialApp();
        getRedeem();
        getRecommend();
        return rootLayout;
    }

    /**
     * Sends an empty data object with session, phone and IMSI fields under flag 14. AddData hands
     * the returned data object to initUserinfo.
     */
    private void getUserInfoData() {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();

        request.put("sessionId", ConfigUtils.getSessionId(context));
        request.put("versionId", "");
        request.put("phone", ConfigUtils.getPhoneNumber(context));
        request.put("imsi", ConfigUtils.getIMSI(context));
        request.put("update", "true");
        request.put("data", data);

        GetDataTask task = new GetDataTask(this, 14);
        // From Honeycomb on, plain AsyncTask.execute runs tasks one at a time on a single thread.
        // The thread pool executor lets the several home-screen requests run in parallel; older
        // platforms fall back to execute, which is already parallel there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    request.toString());
        } else {
            task.execute(request.toString());
        }
    }

    /**
     * Flag 93 request with session, phone, IMSI and IMEI but no data object. AddData parses its
     * data array into shopGoods for initEcoupon.
     */
    private void getEcoupon() {
        JSONObject request = new JSONObject();
        request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
        request.put("versionId", "");
        request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
        request.put("imsi", ConfigUtils.getIMSI(getActivity()));
        request.put("imei", ConfigUtils.getIMEI(getActivity()));

        GetDataTask task = new GetDataTask(this, 93);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    request.toString());
        } else {
            task.execute(request.toString());
        }
    }

    /**
     * 获取兑换
     */
    private void getRedeem() {
        // Sends an empty string rather than a JSON request. The flag 80 response is parsed by
        // AddData as a bare JSON array, with no returnCode check.
        GetDataTask task = new GetDataTask(this, 80);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "");
        } else {
            task.execute("");
        }
    }

    /**
     * Also sends an empty string. The flag 78 response must be an object whose data field is an
     * array of convenience services.
     */
    private void getConvenienceServices() {
        GetDataTask task = new GetDataTask(this, 78);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "");
        } else {
            task.execute("");
        }
    }

    /**
     * 获取广告推荐
     */
    private void getRecommend() {
        // Asks for page 1 with 20 ads. The result comes back under flag 16 and is read from
        // data.adList.
        JSONObject data = new JSONObject();
        JSONObject request = new JSONObject();
        data.put("keyword", "");
        data.put("classId", "");
        data.put("pageIndex", 1);
        data.put("pageSize", 20);
        request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
        request.put("versionId", "");
        request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
        request.put("imsi", ConfigUtils.getIMSI(getActivity()));
        request.put("imei", ConfigUtils.getIMEI(getActivity()));
        request.put("data", data);
        // Although this is put after data was attached to request, it is still sent, because
        // request holds a reference to data and is serialized only below.
        data.put("code", "homeRecommend");
        GetDataTask task = new GetDataTask(this, 16);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    request.toString());
        } else {
            task.execute(request.toString());
        }

    }

    /**
     * 获取试玩游戏
     */
    @SuppressLint("NewApi")
    private void getTrialApp() {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("keyword", "");
        data.put("classId", "");
        data.put("pageIndex", 1);
        // The request itself limits the home page to ten apps. initTrialApp applies its own caps
        // on top of that: ten in one layout, seven in the other.
        data.put("pageSize", 10); // 首页获取十个游戏
        request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
        request.put("versionId", "");
        request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
        request.put("imsi", ConfigUtils.getIMSI(getActivity()));
        request.put("imei", ConfigUtils.getIMEI(getActivity()));
        request.put("moduleName", "isRecommended");
        request.put("data", data);
        GetDataTask task = new GetDataTask(this, 17);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    request.toString());
        } else {
            task.execute(request.toString());
        }
    }

    /**
     * 获取收藏夹
     */
    private void getColection() {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();
        // Asks for the pack list under flag 20. AddData reads data.packList and initCollection
        // shows at most six of the packs.
        request.put("type", "GETPACKLIST");
        request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
        request.put("versionId", "");
        request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
        request.put("imsi", ConfigUtils.getIMSI(getActivity()));
        request.put("data", data);

        GetDataTask task = new GetDataTask(this, 20);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    request.toString());
        } else {
            task.execute(request.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per tap and only filled in by a matching case. Unknown ids fall to
        // default and start nothing.
        Intent intent = new Intent();
        // Ids from both layouts are handled here, since only the views of the inflated layout were
        // given this listener. Several ids share a case so that different views open the same
        // target.
        switch (v.getId()) {
            case R.id.beansapp_all:
            case R.id.v3_app_all_layout:
                intent.setClass(getActivity(), AppActivity.class);
                // The same position value 1 goes to both AppActivity and HomeActivity below. Each
                // of those activities interprets it on its own.
                intent.putExtra("position", 1);
                startActivity(intent);
                break;
            case R.id.collection_all:
                intent.setClass(getActivity(), AppActivity.class);
                intent.putExtra("position", 3);
                startActivity(intent);
                break;
            case R.id.redeem_all:
            case R.id.fragment_index_redeem_content:
            case R.id.v3_redeem_all_layout:
                intent.setClass(getActivity(), HomeActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
                break;
            case R.id.v3_index_luckybean_lump:
                intent.setClass(getActivity(), LuckybeanZoneActivity.class);
                startActivity(intent);
                break;
            case R.id.v3_index_flow_lump:
                intent.setClass(getActivity(), FlowZoneActivity.class);
                startActivity(intent);
                break;
            case R.id.v3_index_shop_lump:
            case R.id.v3_shop_all_layout:
            case R.id.fragment_index_shop_content:
                intent.setClass(getActivity(), ShoppingMallWebActivity.class);
                Bundle bundle = new Bundle();
                // The web page address carries the stored phone number and session id as query
                // parameters. Every web-page case below builds its address the same way and adds a
                // title string.
                bundle.putString("url", "https://portal.example/vas/index_android?phone=" + ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle.putString("title", "\u5c0f\u8c46\u5546\u5e97");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.v3_index_mystery_lump:
                intent.setClass(getActivity(), ShareActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "https://portal.example/shareReward_android?phone=" + ConfigUtils.getPhoneNumber(getActivity()) + "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
                bundle1.putString("title", "\u5206\u4eab\u8d5a\u8c46");
                // ShareActivity also gets the phone number and session id as separate extras,
                // besides the ones already in the address.
                bundle1.putString("phone", ConfigUtils.getPhoneNumber(getActivity()));
                bundle1.putString("sessionId", ConfigUtils.getSessionId(getActivity()));
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.flux_area:
            case R.id.msg_area:
            case R.id.voice_area:
            // Flux, message, voice and the more-info row all open the same page; credit, lottery
            // and lucky beans each open their own page below.
            case R.id.more_user_info:
                intent.setClass(getActivity(), GameIntroductionActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", "https://portal.example/android-personal-center?phone=" + ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle2.putString("title", "\u5957\u9910\u4fe1\u606f");
                intent.putExtras(bundle2);
                startActivity(intent);
                break;
            case R.id.credit_area:
                intent.setClass(getActivity(), GameIntroductionActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("url", "https://portal.example/user/explain_android/0?phone=" + ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle3.putString("title", "\u8bdd\u8d39\u4f59\u989d");
                intent.putExtras(bundle3);
                startActivity(intent);
                break;
            case R.id.lottery_area:
                intent.setClass(getActivity(), GameIntroductionActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("url", "https://portal.example/user/explain_android/1?phone=" + ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle4.putString("title", "\u62bd\u5956\u673a\u4f1a");
                intent.putExtras(bundle4);
                startActivity(intent);
                break;
            case R.id.luckybean_area:
                intent.setClass(getActivity(), GameIntroductionActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putString("url", "https://portal.example/user/explain_android/2?phone=" + ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle5.putString("title", "\u5e78\u8fd0\u8c46");
                intent.putExtras(bundle5);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void AddData(String response, int flag) {
        // A response can arrive after the fragment has been detached. Returning here avoids using
        // a null activity for toasts, inflation and intents.
        if (getActivity() == null) {
            return;
        }
        String returnCode = null;
        JSONObject jsonObject = null;

        // A timeout shows a toast and ends here, so the progress bar of the timed-out section
        // stays visible.
        if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
            Toast.makeText(getActivity(),
                    R.string.ctgame_connection_timeout,
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // the redeem response is a bare JSON array without a return code
                if (flag != 80) {
                    // For any flag other than 80 the whole response must be a JSON object with a
                    // returnCode. A parse failure throws into the catch below, which only prints
                    // the stack trace.
                    jsonObject = JSONObject.parseObject(response);
                    returnCode = jsonObject.getString("returnCode");
                }
                // Dispatch happens on returnCode "000", or always for flag 80, where jsonObject
                // stays null and must not be touched.
                if ("000".equals(returnCode) || flag == 80) {
                    switch (flag) {
                        case 16:
                            initRecommend(jsonObject.getJSONObject("data").getJSONArray("adList"));
                            break;
                        case 17:
                            trialApps = AppInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("appList"));
                            // The progress bar is hidden only after parsing succeeds. If parsing
                            // throws, it stays visible and the section is left empty.
                            pbTrial.setVisibility(View.GONE);
                            initTrialApp();
                            break;
                        case 80:
                            // The bare array response is parsed here, and initRedeem hides
                            // pbRedeem itself once the items are added.
                            redeemGoods = AwardInfo.praseJson(com.alibaba.fastjson.JSONArray.parseArray(response));
                            initRedeem();
                            break;
                        case 20:
                            packages = PackageInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("packList"));
                            pbCollection.setVisibility(View.GONE);
                            initCollection();
                            break;
                        case 78:
                            convenienceServiceList = ConvenienceServiceInfo.parseJSONArray(jsonObject.getJSONArray("data"));
                            pbConvenience.setVisibility(View.GONE);
                            initConvenience();
                            break;
                        case 14:
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            initUserinfo(jsonObjectData);
                            break;
                        case 93:
                            shopGoods = IndexGoods.parseJSONArray(jsonObject.getJSONArray("data"));
                            pbShop.setVisibility(View.GONE);
                            initEcoupon();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Return code "001" opens WelcomeActivity. Any other non-success code,
                    // including a missing one, only shows an error toast.
                    if ("001".equals(returnCode)) {
                        Intent intent = new Intent(context,
                                WelcomeActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Handler GetHandle() {
        // Returns no handler; responses are delivered only through AddData.
        return null;
    }


    private void initTrialApp() {
        // Must take the same branch as onCreateView: this side adds views to trialLayout, while
        // the other side fills appGridView, and each exists in only one layout.
        if (!ConfigUtils.getIstelecom(context)) {
            // Shows at most ten apps; for example, a list of 14 apps yields ten tiles.
            for (int i = 0; i < trialApps.size()
                    && i < 10; i++) {
                final AppInfo app = trialApps.get(i);
                View v = LayoutInflater.from(context).inflate(
                        R.layout.index_trial_items, null);
                ImageView pic = (ImageView) v.findViewById(R.id.trial_item_pic);
                TextView name = (TextView) v.findViewById(R.id.trial_item_name);
                CTGameImageLoader.loadImage(context, app.getAppLogoUrl(),
                        pic);
                name.setText(app.getAppName());
                // The AppInfo is stored on the image so the click handler reads it back from the
                // tapped view, not from the loop variable.
                pic.setTag(app);

                pic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                AppDetailActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("appInfo", (AppInfo) v.getTag());
                        intent.putExtras(data);
                        context.startActivity(intent);
                    }
                });

                trialLayout.addView(v);
            }
        } else {
            // Takes at most the first seven apps and appends a "more" entry. With 3 apps the grid
            // shows 4 cells; with 12 it shows 8.
            List<AppInfo> trialIndexApps = trialApps.subList(0, Math.min(7, trialApps.size()));
            AppInfo moreApp = new AppInfo("more", "more", "更多应用", "more");
            trialIndexApps.add(moreApp);
            appGridView.setAdapter(new IndexAppInfoAdapter(getActivity(), trialIndexApps));
        }

    }

    private void initRedeem() {
        if (!ConfigUtils.getIstelecom(context)) {
            // At most five redeem items are added in either layout. The picture address is formed
            // by putting a fixed host in front of the server-relative path.
            for (int i = 0; i < redeemGoods.size()
                    && i < 5; i++) {
                AwardInfo redeem = redeemGoods.get(i);
                View v = LayoutInflater.from(context).inflate(
                        R.layout.index_redeem_item_v3, null);
                ImageView pic = (ImageView) v
                        .findViewById(R.id.collection_pic);
                CTGameImageLoader.loadImage(context, "http://portal.example"
                        + redeem.getAwardpic_url(), pic);
                pic.setTag(redeem);
                redeemLayout.addView(v);
            }
        } else {
            // This layout's item also shows the home name and sub name. No click listener is set
            // on these items; taps on the container go to the shared onClick.
            for (int i = 0; i < redeemGoods.size()
                    && i < 5; i++) {
                AwardInfo redeem = redeemGoods.get(i);
                View v = LayoutInflater.from(context).inflate(
                        R.layout.index_redeem_item_v3, null);
                TextView name = (TextView) v.findViewById(R.id.redeem_name);
                TextView desc = (TextView) v.findViewById(R.id.redeem_desc);
                ImageView pic = (ImageView) v.findViewById(R.id.redeem_pic);

                name.setText(redeem.getHomeName());
                desc.setText(redeem.getHomeSubName());
                CTGameImageLoader.loadImage(context, "http://portal.example"
                        + redeem.getAwardpic_url(), pic);
                pic.setTag(redeem);
                redeemLayout.addView(v);
            }
        }


        // Reached even when the list is empty, so the loading indicator always clears after a
        // parsed redeem response.
        pbRedeem.setVisibility(View.GONE);
    }

    private void initEcoupon() {
        // Adds at most six goods to shopLayout. Taps are handled only by shopLayout's own listener
        // in onClick, which opens the shop web page.
        for (int i = 0; i < shopGoods.size()
                && i < 6; i++) {
            IndexGoods ecounpon = shopGoods.get(i);
            View v = LayoutInflater.from(context).inflate(
                    R.layout.index_redeem_item_v3, null);
            TextView name = (TextView) v.findViewById(R.id.redeem_name);
            TextView desc = (TextView) v.findViewById(R.id.redeem_desc);
            ImageView pic = (ImageView) v.findViewById(R.id.redeem_pic);

            name.setText(ecounpon.getName());
            desc.setText(ecounpon.getSubname());
            CTGameImageLoader.loadImage(context, ecounpon.getPic(), pic);
            pic.setTag(ecounpon);
            shopLayout.addView(v);
        }

    }

    private void initCollection() {
        // Adds at most six packs. Each image keeps its PackageInfo as a tag, and its click handler
        // reads that tag to pass name, id and image address to PackageDetailActivity.
        for (int i = 0; i < packages.size() && i < 6; i++) {
            PackageInfo packg = packages.get(i);
            View v = LayoutInflater.from(context).inflate(
                    R.layout.index_collection_items, null);
            ImageView pic = (ImageView) v.findViewById(R.id.collection_pic);
            CTGameImageLoader.loadImage(context, packg.getUrl(), pic);
            pic.setTag(packg);
            pic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            PackageDetailActivity.class);
                    PackageInfo info = (PackageInfo) v.getTag();
                    intent.putExtra("packagename", info.getName());
                    intent.putExtra("packagID", info.getId());
                    intent.putExtra("packimageurl", info.getUrl());
                    getActivity().startActivity(intent);

                }
            });
            collectionLayout.addView(v);
        }
    }

    private void initConvenience() {
        // Unlike the other sections there is no cap, so every service returned is shown. Each one
        // opens its own address and title in ADWebViewActivity.
        for (int i = 0; i < convenienceServiceList.size(); i++) {
            ConvenienceServiceInfo info = convenienceServiceList.get(i);
            View v = LayoutInflater.from(context).inflate(
                    R.layout.index_collection_items, null);
            ImageView pic = (ImageView) v.findViewById(R.id.collection_pic);
            CTGameImageLoader.loadImage(context, info.getPicUrl(), pic);
            pic.setTag(info);
            pic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ADWebViewActivity.class);
                    Bundle data = new Bundle();
                    ConvenienceServiceInfo info = (ConvenienceServiceInfo) v.getTag();
                    data.putString("url", info.getUrl());
                    data.putString("title", info.getTitle());
                    intent.putExtras(data);
                    startActivity(intent);
                }
            });
            convenienceLayout.addView(v);
        }
    }

    /**
     * Missing keys read as zero through fastjson's primitive getters. Flux, message and call
     * values are clamped at zero while credit, lottery and lucky beans are shown as received. For
     * example, a sumAvailable of -3.5 is displayed as "0.0", but a credit of -3.5 is displayed as
     * "-3.5".
     */
    private void initUserinfo(JSONObject content) {
        int lottery = content.getIntValue("lottery");
        int luckybeans = content.getIntValue("luckyBeans");

        float flux = 0;
        if (content.getFloatValue("sumAvailable") > 0) {
            flux = content.getFloatValue("sumAvailable");
        }

        int msg = 0;
        if (content.getIntValue("msgAvailable") > 0) {
            msg = content.getIntValue("msgAvailable");
        }

        int call = 0;
        if (content.getIntValue("callAvailable") > 0) {
            call = content.getIntValue("callAvailable");
        }

        float credit = content.getFloatValue("credit");

        indexFlux.setText(String.valueOf(flux));
        indexMsg.setText(String.valueOf(msg));
        indexVoice.setText(String.valueOf(call));
        indexCredit.setText(String.valueOf(credit));
        indexLuckybean.setText(String.valueOf(luckybeans));
        indexLottery.setText(String.valueOf(lottery));
    }

    // 初始化广告部分
    private void initRecommend(JSONArray recommendList) {
        // Does nothing when the ad list is null or empty. In that case the list stays hidden, pb
        // keeps spinning and the pager is never started.
        if (recommendList != null && recommendList.size() > 0) {
            listViews = new ArrayList<View>();
            // 初始化头部
            initHeadView();
            // In the getIstelecom layout the user-info panel becomes the first pager page, ahead
            // of the ads, so the page count is ads + 1 there.
            if (userInfoView != null) {
                listViews.add(userInfoView);
            }
            // 初始化广告图片
            for (int i = 0; i < recommendList.size(); i++) {
                JSONObject obj = recommendList.getJSONObject(i);
                AspectRatioHeightImageView imageView = new AspectRatioHeightImageView(
                        getActivity());
                String adType = obj.getString("adType");
                // AdHolder keeps everything the click handler needs. APP ads also carry a parsed
                // AppInfo and PACK ads their pack id; other types rely only on the target address.
                AdHolder holder = new AdHolder(obj.getString("adId"), adType,
                        obj.getString("adPicUrl"), obj.getString("targetUrl"));
                if (adType.equals("APP")) {
                    AppInfo appInfo = AppInfo.parseJson(obj
                            .getJSONObject("app"));
                    holder.setAppInfo(appInfo);
                }
                // 如果是礼包，记录其id
                if (adType.equals("PACK")) {
                    holder.setPackId(obj.getString("packId"));
                }
                imageView.setTag(holder);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdHolder adHolder = (AdHolder) v.getTag();
                        String adType = adHolder.getAdType();
                        // The ad type picks the destination: APP opens app details, MALL the
                        // market screen, PACK package details with the ad picture, and any other
                        // type the web view with the target address.
                        if (adType.equals("APP")) {
                            Intent intent = new Intent(getActivity(),
                                    AppDetailActivity.class);
                            Bundle data = new Bundle();
                            data.putSerializable("appInfo",
                                    adHolder.getAppInfo());
                            intent.putExtras(data);
                            getActivity().startActivity(intent);
                        } else if (adType.equals("MALL")) {
                            Intent intent = new Intent(getActivity(),
                                    MobieMarketActivity.class);
                            getActivity().startActivity(intent);
                        } else if (adType.equals("PACK")) {// 礼包
                            Intent intent = new Intent(getActivity(),
                                    PackageDetailActivity.class);
                            intent.putExtra("packagID", adHolder.getPackId());
                            intent.putExtra("packimageurl",
                                    adHolder.getAdPicUrl());
                            getActivity().startActivity(intent);
                        } else {
                            // 广告
                            Intent intent = new Intent(getActivity(),
                                    ADWebViewActivity.class);
                            Bundle data = new Bundle();
                            data.putString("url", adHolder.getTargetUrl());
                            intent.putExtras(data);
                            startActivity(intent);
                        }

                    }
                });

                CTGameImageLoader.loadImage(getActivity(),
                        obj.getString("adPicUrl"), imageView);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                // listViews was just created above, so this check always passes here.
                if (listViews != null) {
                    listViews.add(imageView);
                }
            }
            // The list gets an AppInfoAdapter built with a null list, so its rows come only from
            // the header; the ads are shown through the header pager.
            listview.addHeaderView(headView);
            final BaseAdapter adapter = new AppInfoAdapter(
                    getActivity(), null);
            listview.setAdapter(adapter);
            pb.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            // 有广告位置的时候，启动头部滚动
            pager.start(getActivity(), listViews, 5000,
                    ovalLayout, R.layout.app_recommend_ad_bottom_item,
                    R.id.dot_bottom_item, R.drawable.dot_focused,
                    R.drawable.dot_normal);

        }
    }

    // 初始化头部广告view
    private void initHeadView() {
        // Hides the list while the header is being rebuilt; initRecommend shows it again after
        // setting the adapter.
        listview.setVisibility(View.GONE);
        // Inflates a new header only when none is attached yet, and points pager and ovalLayout at
        // the copies inside it, so the pager that gets started lives in the list header.
        if (listview.getHeaderViewsCount() == 0) {
            headView = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_ad_gallery_flow, null);
            pager = (ImgScroll) headView.findViewById(R.id.gallery_flow_viewpager);
            ovalLayout = (LinearLayout) headView
                    .findViewById(R.id.layout_dot_bottom);
        }
    }

    @Override
    public void onStop() {
        // Stops the timer of whichever pager was assigned last, so it does not keep paging while
        // the fragment is not visible. The null check covers a stop before onCreateView has run.
        if (pager != null) {
            pager.stopTimer();
        }
        super.onStop();
    }

    /**
     * Takes a View so it can serve as a click-style callback; it only stops the pager's timer, as
     * onStop does.
     */
    public void stop(View v) {
        if (pager != null) {
            pager.stopTimer();
        }
    }

}
