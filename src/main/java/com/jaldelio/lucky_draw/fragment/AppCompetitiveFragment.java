/*
 * Fragment that loads a list of app categories from a server, shows them in a list, and offers a
 * search box that opens a search screen. onCreateView wires the views and shows a loading panel.
 * It then starts getAppToplist, which sends a request tagged 87 and names this fragment as the
 * callback; AddData later receives the JSON reply and installs an AppClassTopAdapter. Three
 * broadcast receivers are registered in onCreateView and unregistered in onDestroy. They update
 * entries of the shared apps list and the hosting activity's task-notice icon.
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
import android.os.Build;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.SearchResultActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AppClassTopAdapter;
import com.jaldelio.lucky_draw.db.bean.AppClassTop;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 竞争力推荐
 */
@SuppressLint("NewApi")
public class AppCompetitiveFragment extends Fragment implements GetDataCallback {

    /**
     * onCreate restores the bundle under this key and onSaveInstanceState writes it back, so the
     * same key must be used on both sides.
     */
    private static final String KEY_CONTENT = "AppCompetitiveFragment:Content";
    private final String TAG = "AppCompetitiveFragment";

    /**
     * Shared by all three receivers, which search it by app URL and change the matching AppInfo
     * objects in place.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Replaced wholesale by AddData when a category reply arrives, not appended to.
     */
    private List<AppClassTop> classes=new ArrayList<AppClassTop>();
    private Context mContext;

    /**
     * The receivers are created lazily in onCreateView. The null checks there mean each one is
     * registered at most once per fragment instance, even if the view is rebuilt.
     */
    private InstallReceiver mInstallReceiver;
    private DownloadReceiver mDownloadReceiver;
    private TryUsedReceiver mTryUsedReceiver;
    private Button btSearch;
    private EditText etInputKeyWord;
    private ListView lv;

    private ListView appListView;
    private AppClassTopAdapter adapter;
    private PullToRefreshGridView mPullRefreshGridView;
    private LinearLayout llLoading;
    public AppCompetitiveFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Only assigned from saved state in onCreate and written back unchanged in
     * onSaveInstanceState, so it simply round-trips; it is null when there was no saved state.
     */
    private Bundle bundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "In AppCompetitiveFragment.onCreate");
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The containsKey check keeps bundle null on a first launch instead of reading a missing
        // entry.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            bundle = savedInstanceState.getBundle(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "In AppCompetitiveFragment.onCreateView");

        View v = inflater.inflate(R.layout.fragment_app_competitive, container, false);

        lv = (ListView) v.findViewById(R.id.list_package_info);

        //搜索框
        btSearch = (Button) v.findViewById(R.id.bt_search_competitive);
        etInputKeyWord = (EditText) v.findViewById(R.id.et_search_input_competitive);
        // Passes the current text under "etSearchInput"; an empty box sends an empty string rather
        // than blocking the search.
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("etSearchInput", etInputKeyWord.getText().toString());
                startActivity(intent);
            }
        });

        appListView = (ListView)v.findViewById(R.id.gv_app_recommend);
        llLoading = (LinearLayout) v.findViewById(R.id.ll_app_recommend_loading);
        appListView.setDivider(null);

        // The notice icon belongs to the hosting activity's layout, not to v, so it is looked up
        // through getActivity(). It is shown only when AppDao reports an uncompleted task.
        ImageView ivTaskNotice = (ImageView) getActivity().findViewById(R.id.action_bar_task_notice);
        AppDao appDao = new AppDao(getActivity());
        if (appDao.hasUncompletedTask()) {
            ivTaskNotice.setVisibility(View.VISIBLE);
        } else {
            ivTaskNotice.setVisibility(View.GONE);
        }

        // The loading panel is hidden only on a successful category reply in AddData; on timeout,
        // an error code or a parse failure it stays visible.
        llLoading.setVisibility(View.VISIBLE);
        getAppToplist();

        if (mDownloadReceiver == null) {
            mDownloadReceiver = new DownloadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jaldelio.lucky_draw.service.DownloadTask");
            getActivity().registerReceiver(mDownloadReceiver, intentFilter);
        }
        if (mInstallReceiver == null) {
            mInstallReceiver = new InstallReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI as their data. Without this scheme the
            // filter would not match ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REPLACED at all.
            intentFilter.addDataScheme("package");

            getActivity().registerReceiver(mInstallReceiver, intentFilter);
        }

        if (mTryUsedReceiver == null) {
            mTryUsedReceiver = new TryUsedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jaldelio.lucky_draw.service.AppMonitorService");
            getActivity().registerReceiver(mTryUsedReceiver, intentFilter);
        }

        return v;
    }

    /**
     * Builds the request body from ConfigUtils values, with versionId always sent as an empty
     * string. The tag 87 given to GetDataTask comes back as the flag argument of AddData and
     * selects the case there, so both numbers must stay equal.
     */
    @SuppressLint("NewApi") private void getAppToplist() {
        JSONObject jObj = new JSONObject();

        jObj.put("sessionId", ConfigUtils.getSessionId(getActivity()));
        jObj.put("versionId", "");
        jObj.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
        jObj.put("imsi", ConfigUtils.getIMSI(getActivity()));
        jObj.put("imei", ConfigUtils.getIMEI(getActivity()));
        GetDataTask myTask = new GetDataTask(this, 87);
        // From Honeycomb on, plain execute runs AsyncTasks one at a time. executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jObj.toString());
        } else {
            myTask.execute(jObj.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever bundle was restored; it may be null.
        outState.putBundle(KEY_CONTENT, bundle);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "In AppCompetitiveFragment.onDestroy");
        super.onDestroy();
        // Pairs with the registrations in onCreateView. Each receiver is unregistered only if it
        // was created, so a fragment destroyed before its view was built does not unregister
        // anything.
        if (mDownloadReceiver != null) {
            getActivity().unregisterReceiver(mDownloadReceiver);
        }
        if (mInstallReceiver != null) {
            getActivity().unregisterReceiver(mInstallReceiver);
        }

        if (mTryUsedReceiver != null) {
            getActivity().unregisterReceiver(mTryUsedReceiver);
        }
    }

    @Override
    public void AddData(String sJson, int flag) {
        // The reply can arrive after the fragment has been detached. getActivity() is then null
        // and the method returns without touching views.
        if (getActivity() == null) {
            return;
        }
        // GetDataTask signals a timeout with this literal string instead of JSON, so it is checked
        // before any parsing.
        if ("REQUEST_ERROR_TIMEOUT".equals(sJson)) {
            Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                JSONObject jsonObject = JSONObject.parseObject(sJson);
                String returnCode = jsonObject.getString("returnCode");
                // Only "000" updates the list. "001" sends the user to WelcomeActivity, and any
                // other return code is ignored without feedback.
                if ("000".equals(returnCode)) {
                    switch (flag) {
                        case 87:
                            // Expects data.classList in the reply. If either key is missing, the
                            // resulting null access is caught below, only logged, and the list
                            // stays hidden behind the loading panel.
                            JSONObject obj = jsonObject.getJSONObject("data");
                            //解析json数据，获取应用分类列表
                            JSONArray classList = obj.getJSONArray("classList");
                            classes = AppClassTop.parseJson(classList);
                            adapter = new AppClassTopAdapter(getActivity(),classes);
                            appListView.setAdapter(adapter);
                            appListView.setVisibility(View.VISIBLE);
                            llLoading.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                } else if ("001".equals(returnCode)) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    getActivity().startActivity(i);
                }

            } catch (Exception e) {
                // Parse and null errors are swallowed here after logging, so the caller never sees
                // a failure.
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    @Override
    public Handler GetHandle() {
        // Returns the handler field created with the fragment, so every caller gets the same
        // instance.
        return handler;
    }

    Handler handler = new Handler() {
        @SuppressLint("ShowToast") @Override
        public void handleMessage(Message msg) {
        }
    };

    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                for (AppInfo app : apps) {
                    try {
                        URL url = new URL(app.getAppUrl());
                        File file = new File(url.getFile());
                        String apkName = file.getName();
                        String apkPath = StorageUtils.getUserAppDir(getActivity())
                                + apkName;
                        PackageInfo packageInfo = context.getPackageManager()
                                .getPackageArchiveInfo(apkPath,
                                        PackageManager.GET_ACTIVITIES);
                        // getPackageArchiveInfo yields null when the APK is absent or cannot be
                        // parsed, so such apps are skipped rather than matched.
                        if (packageInfo != null
                                && packageName.equals(packageInfo.packageName)) {
                            app.setState(6);
                            AppDao appDao = new AppDao(context);
                            ContentValues cv = new ContentValues();
                            cv.put("appPackageName", packageInfo.packageName);
                            appDao.updateApp(cv, "appUrl=?", new String[]{app.getAppUrl()});
                            return;
                        } else {
                            continue;
                        }
                    } catch (MalformedURLException e) {
                        // A URL that cannot be parsed only skips that app; the loop goes on with
                        // the next one.
                        continue;
                    }
                }
            }
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {
            // Only broadcasts with the DownloadTask action are handled. A missing "state" extra
            // defaults to -1 and falls through to the default case.
            if (intent != null
                    && intent.getAction().equals("com.jaldelio.lucky_draw.service.DownloadTask")) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 3:
                        break;
                    //下载完成事件处理
                    case 4:
                        String url = intent.getStringExtra("url");
                        // Stops at the first app whose URL equals the broadcast URL. Later entries
                        // with the same URL keep their old state.
                        for (AppInfo app : apps) {
                            if (app.getAppUrl().equals(url)) {
                                app.setState(4);
                                break;
                            }
                        }
                        break;

                    case 14:
                        //设置泡泡正在动画
                        ImageView notice = (ImageView) getActivity()
                                .findViewById(R.id.action_bar_task_notice);
                        if (!notice.isShown()) {
                            notice.setVisibility(View.VISIBLE);
                        }
                        //动画开始
                        AnimationSet animationSet = new AnimationSet(true);
                        // Grows the icon from 1.0 to 1.5 on both axes around its own centre (pivot
                        // 0.5, 0.5 relative to itself) over the 1000 ms set below. No fill-after
                        // is set, so it snaps back to normal size when the animation ends.
                        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);//初始化ScaleAnimation。
                        animationSet.addAnimation(sa);
                        animationSet.setDuration(1000);
                        notice.startAnimation(animationSet);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    private class TryUsedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike DownloadReceiver, this does not check the intent's action and relies on the
            // filter alone. It marks every app with a matching URL, not just the first one.
            String appUrl = intent.getStringExtra("appUrl");
            for (AppInfo app : apps) {
                if (app.getAppUrl().equals(appUrl)) {
                    app.setHasActivationAwarded(true);
                }
            }
        }
    }

    private class GetGridDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
