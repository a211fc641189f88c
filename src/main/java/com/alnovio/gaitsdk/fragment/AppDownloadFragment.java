/*
 * Shows one offer's detail screen and drives its download, install and try flow. onCreateView
 * builds the whole view tree in code and registers a broadcast receiver. Clicks on the action
 * button go through onClick, which downloads, installs or launches the app depending on whether
 * the package is installed and on the offer's stage. Finished stages are reported with a
 * CompleteTask through execute. onTaskResult then advances the stage, rebuilds the step rows and
 * credits the balance, retrying a failed report up to three times. The offer comes from the static
 * selection on OffersListFragment, read once when the fragment is constructed.
 */
package com.alnovio.gaitsdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnovio.gaitsdk.adapter.BannerPagerAdapter;
import com.alnovio.gaitsdk.adapter.HorizontialAdapter;
import com.alnovio.gaitsdk.android.AdService;
import com.alnovio.gaitsdk.android.AdStateStore;
import com.alnovio.gaitsdk.core.CompleteTask;
import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;
import com.alnovio.gaitsdk.core.ImageLoader2;
import com.alnovio.gaitsdk.core.ResponseStore;
import com.alnovio.gaitsdk.net.Result;
import com.alnovio.gaitsdk.net.download.ApkDownloader;
import com.alnovio.gaitsdk.net.download.DownloadRegistry;
import com.alnovio.gaitsdk.drawable.ProgressDrawable;
import com.alnovio.gaitsdk.drawable.RoundRectDrawable;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.model.Record;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.alnovio.gaitsdk.pulltorefresh.HorizontialListView;
import com.alnovio.gaitsdk.ui.DotDrawable;
import com.alnovio.gaitsdk.ui.RewardRowLayout;
import com.alnovio.gaitsdk.ui.TitleBarLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class AppDownloadFragment extends BaseOfferFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ActionListener {
    /**
     * Read once when the instance is constructed, so a later change to the static selection does
     * not reach this fragment.
     */
    Offer appInfo = OffersListFragment.selectedOffer;

    private String tag = getClass().getSimpleName();
    Button actionButton;
    ProgressBar progressBar;
    TextView progressText;
    HorizontialAdapter stepAdapter;
    private LinearLayout dotsLayout;
    private BannerPagerAdapter pagerAdapter;
    private LinearLayout stepsLayout;
    private TextView rewardText;
    /**
     * The stage number last sent with a CompleteTask; onTaskResult resends it when retrying a
     * failed report.
     */
    private int stage = 0;
    /**
     * Counts resends of the current report; a success resets it to zero, and no resend happens
     * once it reaches three.
     */
    private int retryCount;
    private DownloadProgressReceiver progressReceiver;
    private String downloadUrl;
    int downloadPercent;

    /**
     * 填充上方任务列表
     */
    private LinearLayout fillSteps(LinearLayout layout) {
        // Rebuilds every row from scratch: the install step first, then one row per record. The
        // install row is current at stage 0 and finished afterwards. Record i is current when i
        // equals stage minus 1, and finished when i is below that. With stage 2, the install row
        // and record 0 are finished, record 1 is current, and the rest are neither.
        layout.removeAllViews();

        if (appInfo.getStage() == 0) {
            layout.addView(new RewardRowLayout(context, buildInstallStep(), true, false, rate));
        } else {
            layout.addView(new RewardRowLayout(context, buildInstallStep(), false, true, rate));
        }

        for (int i = 0; i < appInfo.getRecords().size(); ++i) {
            boolean finished, isCurrent = (i == appInfo.getStage() - 1);
            finished = (i < appInfo.getStage() - 1);
            layout.addView(new RewardRowLayout(context, (Record) appInfo.getRecords().get(i), isCurrent, finished, rate));
        }

        return layout;
    }

    /**
     * Builds the first row from the offer itself: its reward becomes the coins, its active time
     * goes into the title, and the row is marked step 1 with a count of 1.
     */
    private Record buildInstallStep() {
        Record step = new Record();
        step.setTitle("下载安装并体验APP" + this.appInfo.getActiveTime() + "秒");
        step.setCoins(this.appInfo.getReward());
        step.setStep(1);
        step.setCount(1L);

        return step;
    }

    /**
     * Scans every installed package in turn. It returns true at the first package whose name
     * equals the argument and false once the list runs out. A null argument throws inside equals.
     */
    private Boolean isInstalled(String packageName) {
        Boolean installed = false;

        Iterator iterator = this.getActivity().getPackageManager().getInstalledPackages(0).iterator();
        do {
            if (!iterator.hasNext()) {
                return installed;
            }
            if (!packageName.equals(((PackageInfo) iterator.next()).applicationInfo.packageName)) {
                continue;
            }
            installed = true;
            return installed;
        } while (true);
    }

    /**
     * 启动后台服务
     *
     * @param activeTime 体验时间
     */
    private void startAdService(int activeTime) {
        // Passes AdService the download URL, the required active time and the package name. Both
        // the stage-0 click path and onTaskResult code 2 start it.
        Intent intent = new Intent(context, AdService.class);
        intent.putExtra("url", appInfo.getDownloadUrl());
        intent.putExtra("active_time", activeTime);
        intent.putExtra("name", appInfo.getPackageName());
        context.startService(intent);
    }

    /**
     * 包裹内容
     */
    private static RelativeLayout.LayoutParams wrapContentParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 启动APP
     */
    private void launchApp(String action) {
        // With "launch", the next stage is recorded and reported as complete before the app opens;
        // any other action only opens the app. Any exception while reporting or launching falls
        // back to downloadOrInstall. The offer's stage is not changed here; onTaskResult advances
        // it once the report succeeds.
        if (this.appInfo.getPackageName() != null) {
            try {
                if (action.equals("launch")) {
                    this.stage = (1 + this.appInfo.getStage());
                    execute(new CompleteTask(this.sid, this.appInfo.getId(), 1 + this.appInfo.getStage(), this.appKey));
                }

                Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.appInfo.getPackageName());
                this.getActivity().startActivity(intent);
            } catch (Exception e) {
                this.downloadOrInstall();
            }
        }
    }

    /**
     * 匹配宽度模式
     */
    private static RelativeLayout.LayoutParams matchWidthParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    final void installApk(String apkPath) {
        // Shows the action button again and hides the progress views that startDownload showed.
        // The file is then handed to the system installer through ACTION_VIEW with the
        // package-archive MIME type and the NEW_TASK flag.
        this.actionButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);

        File file = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        this.startActivity(intent);
    }

    /**
     * Takes the local file name from the last path segment of the download URL: for a URL ending
     * in /files/game.apk, the path is DOWNLOAD_APK_DIR_PREFIX followed by game.apk. If that file
     * exists it is installed at once; otherwise a download starts. An empty URL does nothing, and
     * any exception, including one from a null URL, is only printed.
     */
    private void downloadOrInstall() {
        try {
            if (!this.appInfo.getDownloadUrl().equals("")) {
                String downloadedApkUrl = Constants.DOWNLOAD_APK_DIR_PREFIX + this.appInfo.getDownloadUrl().substring(1 + this.appInfo.getDownloadUrl().lastIndexOf('/'));
                File file = new File(downloadedApkUrl);
                if (file.exists()) {
                    installApk(Constants.DOWNLOAD_APK_DIR_PREFIX + this.appInfo.getDownloadUrl().substring(1 + this.appInfo.getDownloadUrl().lastIndexOf('/')));
                } else {
                    startDownload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownload() {
        // The button gives way to the bar and its text before the registry check. A download
        // already running for this URL therefore still shows the progress area here.
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.GONE);

        String url = appInfo.getDownloadUrl();
        Iterator iterator;
        boolean isInUrls = false;

        // URLs are compared against the registry's active list ignoring case. A match means a
        // download for this URL is already underway, and no new one is started.
        for (iterator = DownloadRegistry.activeUrls.iterator(); iterator.hasNext(); ) {
            if (url.equalsIgnoreCase((String) iterator.next())) {
                isInUrls = true;
                break;
            }
        }

        if (!isInUrls) {
            ApkDownloader apkDownloader = new ApkDownloader(context);
            // The offer name and the offer id, as a string, go to the downloader as its params.
            HashMap map = new HashMap();
            map.put("name", appInfo.getName());
            map.put("appid", appInfo.getId() + "");
            apkDownloader.setParams(map);
            // Stored in the registry, keyed by URL, before it starts running.
            DownloadRegistry.tasks.put(url, apkDownloader);

            // Version strings starting with "1." or "2." use plain execute. Any other value runs
            // the download on a new five-thread pool created for that download.
            if (DownloadRegistry.version.startsWith("2.") || DownloadRegistry.version.startsWith("1.")) {
                apkDownloader.execute(url);
            } else {
                apkDownloader.executeOnExecutor(Executors.newFixedThreadPool(5), url);
            }
        }
    }

    private void checkNetworkAndDownload() {
        boolean isAvilable = false;
        NetworkInfo info;
        // A null context, no active network, or a network that reports itself unavailable all
        // count as offline. In that case a toast is shown and nothing else happens.
        if (context != null && (info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) != null) {
            isAvilable = info.isAvailable();
        }

        if (!isAvilable) {
            Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        downloadOrInstall();
    }

    @Override
    public final void onTaskResult(int requestCode, Bundle result) {
        super.onTaskResult(requestCode, result);
        switch (requestCode) {
            case 1:
                Result response = (Result) result.get(ResponseStore.RESPONSE_KEY);
                // A null response or a nonzero error counts as failure and goes to the retry
                // branch below.
                if ((response != null) && (response.error == 0)) {

                    if (response.error == 0) {
                        this.retryCount = 0;
                        // The stage advances only on success, and the rows are rebuilt so the new
                        // current and finished rows show.
                        this.appInfo.setStage(1 + this.appInfo.getStage());
                        fillSteps(this.stepsLayout);

                        // The stage just finished decides the reward. A new stage of 1 means the
                        // install step, paid as the offer's reward times rate; otherwise the
                        // record at index stage minus 2 is paid. When the stage moves from 2 to 3,
                        // record 1 is credited, which is the row fillSteps had shown as current. A
                        // missing record or any other exception leaves the balance unchanged.
                        if (this.appInfo.getStage() - 1 == 0) {
                            this.balance += (float) (this.appInfo.getReward() * this.rate);
                            this.rewardText.setText(String.valueOf(this.moneyFormat.format(this.balance)));
                        } else {
                            try {
                                this.balance += (float) (((Record) this.appInfo.getRecords().get(-2 + this.appInfo.getStage())).getReward() * this.rate);
                                this.rewardText.setText(String.valueOf(this.moneyFormat.format(this.balance)));
                            } catch (Exception error) {
                            }
                        }

                        // OfferWallFragment is sent code 2 after every successful report.
                        sendToFragment(OfferWallFragment.class, 2);
                    }

                } else if (this.retryCount < 3) {
                    // Resends the stored stage number; after three failed resends the report is
                    // dropped until a success resets the counter.
                    ++this.retryCount;
                    execute(new CompleteTask(this.sid, this.appInfo.getId(), this.stage, this.appKey));
                }
                break;

            case 2:
                String pkgName = result.getString("packageName");
                // Reacts only to this screen's package: the button switches to its open label and
                // AdService starts with the offer's active time.
                if (this.appInfo.getPackageName().equals(pkgName)) {
                    this.actionButton.setText("打开体验");
                    startAdService(this.appInfo.getActiveTime());
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // 113 is the id given to the action button in onCreateView. The branches cross installed
        // or not with stage zero or not. When the app is not installed, the branch always goes to
        // the network check and download or install. When it is installed at stage 0, AdService
        // starts and the app opens without a report. When it is installed past stage 0, the app
        // opens and the next stage is reported. Each condition calls isInstalled again, which
        // rescans the package list.
        switch (view.getId()) {
            case 113: {
                if (!this.isInstalled(appInfo.getPackageName())
                        && this.appInfo.getStage() == 0) {
                    checkNetworkAndDownload();
                    return;
                }

                if (this.isInstalled(this.appInfo.getPackageName())
                        && (this.appInfo.getStage() == 0)) {
                    this.startAdService(this.appInfo.getActiveTime());
                    // "active" opens the app without sending a CompleteTask; stage 1 is reported
                    // later from onResume, once AdStateStore marks the URL done.
                    this.launchApp("active");
                    return;
                }

                if (this.isInstalled(this.appInfo.getPackageName())
                        && (this.appInfo.getStage() > 0)) {
                    this.launchApp("launch");
                    return;
                }

                if (!this.isInstalled(this.appInfo.getPackageName())
                        && (this.appInfo.getStage() != 0)) {
                    this.checkNetworkAndDownload();
                    return;
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the host callback as the current one.
        this.callback.setCurrentFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            this.downloadUrl = appInfo.getDownloadUrl();
            // The receiver listens for broadcasts whose action is the download URL, the offer name
            // or this class's simple name.
            this.progressReceiver = new DownloadProgressReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(this.downloadUrl);
            filter.addAction(this.appInfo.getName());
            filter.addAction(getClass().getSimpleName());
            // Any exception during this setup is swallowed, and the view is still built.
            this.getActivity().registerReceiver(this.progressReceiver, filter);

        } catch (Exception e) {
        }

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackgroundColor(Color.parseColor(Constants.COLOR_PALE_GRAY));
        containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TitleBarLayout titleBarLayout = new TitleBarLayout(getActivity());
        // The title bar is a fixed 50dp tall and pinned to the top of the vertical container.
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 50.0F));
        titleBarParams.gravity = Gravity.TOP;
        titleBarLayout.setLayoutParams(titleBarParams);
        titleBarLayout.setTitle(this.appInfo.getName());
        titleBarLayout.getRightView().setText(this.currencyName + ":");
        this.rewardText = titleBarLayout.getActionView();
        // The indicator pops this fragment through ExperienceClickListener; rewardText is the
        // title bar's action view and shows the formatted balance.
        titleBarLayout.getIndicator().setOnClickListener(new ExperienceClickListener(this));

        containerLayout.addView(titleBarLayout);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor(Constants.COLOR_WHITE));
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        int margin = DisplayUtil.dpToPx(context, 10.0F);

        // 概要信息
        RelativeLayout appInfoLayout = new RelativeLayout(context);
        appInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        appInfoLayout.setPadding(margin, margin, margin, margin);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon and name ids are targets of the RIGHT_OF and BELOW rules below, so each must be
        // set before the layout runs.
        icon.setId(Constants.ID_APP_ICON);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 50.0F), DisplayUtil.dpToPx(context, 50.0F));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icon.setLayoutParams(iconParams);
        ImageLoader2.getInstance(context).displayImage(icon, appInfo.getIconUrl());
        appInfoLayout.addView(icon);

        TextView titleTv = new TextView(context);
        titleTv.setId(Constants.ID_APP_NAME);
        titleTv.setText(this.appInfo.getName());
        RelativeLayout.LayoutParams titleParams = AppDownloadFragment.wrapContentParams();
        titleParams.leftMargin = margin;
        titleParams.topMargin = margin;
        titleParams.addRule(RelativeLayout.RIGHT_OF, Constants.ID_APP_ICON);
        titleTv.setLayoutParams(titleParams);
        appInfoLayout.addView(titleTv);

        TextView descTv = new TextView(context);
        descTv.setId(Constants.ID_APP_DESCRIPTION);
        descTv.setText("");
        RelativeLayout.LayoutParams descParams = wrapContentParams();
        descParams.addRule(RelativeLayout.RIGHT_OF, Constants.ID_APP_ICON);
        descParams.addRule(RelativeLayout.BELOW, Constants.ID_APP_NAME);
        descParams.leftMargin = margin;
        descTv.setLayoutParams(descParams);
        appInfoLayout.addView(descTv);

        this.stepsLayout = new LinearLayout(context);
        this.stepsLayout.setId(Constants.ID_STEPS);
        stepsLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams stepsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The step rows sit under the icon, and the progress area sits under the steps by
        // ID_STEPS.
        stepsParams.addRule(RelativeLayout.BELOW, Constants.ID_APP_ICON);
        stepsParams.topMargin = margin;
        stepsLayout.setLayoutParams(stepsParams);
        // The double-stroke RoundRectDrawable draws a gray border around a white interior behind
        // the rows.
        stepsLayout.setBackgroundDrawable(new RoundRectDrawable(Constants.COLOR_GRAY, Constants.COLOR_WHITE));
        stepsLayout = fillSteps(stepsLayout);
        appInfoLayout.addView(stepsLayout);

        RelativeLayout progressLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 35.0F));
        progressParams.topMargin = margin;
        progressParams.addRule(RelativeLayout.BELOW, Constants.ID_STEPS);
        progressLayout.setLayoutParams(progressParams);

        // One set of full-size, centered params is shared by the button, bar and text, so all
        // three stack in the same 35dp slot. Either the button or the bar with its text is visible
        // at a time.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // A max of 100 makes the progress a percentage; ProgressDrawable supplies the white,
        // orange and mint layers.
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgressDrawable(new ProgressDrawable(context));
        this.progressBar.setProgress(0);
        this.progressBar.setLayoutParams(mParams);
        this.progressBar.setMax(100);
        this.progressBar.setVisibility(View.GONE);
        this.progressText = new TextView(context);
        this.progressText.setTextColor(Color.parseColor(Constants.COLOR_WHITE));
        this.progressText.setTextSize(16.0F);
        this.progressText.setGravity(Gravity.CENTER);
        this.progressText.setLayoutParams(mParams);
        this.progressText.setVisibility(View.GONE);
        this.actionButton = new Button(context);
        // onClick switches on this id.
        this.actionButton.setId(113);
        this.actionButton.setGravity(Gravity.CENTER);
        this.actionButton.setTextSize(16.0F);
        this.actionButton.setOnClickListener(this);
        this.actionButton.setTextColor(Color.parseColor(Constants.COLOR_WHITE));
        this.actionButton.setLayoutParams(mParams);

        // StateListDrawable uses the first state set that matches, so the focused and selected
        // combinations are listed before the bare pressed entry. The result is orange while
        // neither focused nor pressed, and gray when focused or pressed.
        StateListDrawable actionDrawable = new StateListDrawable();
        RoundRectDrawable orangeDrawable = new RoundRectDrawable(Constants.COLOR_ORANGE, DisplayUtil.dpToPx(context, 3.0F), DisplayUtil.dpToPx(context, 6.0F));
        RoundRectDrawable grayDrawable = new RoundRectDrawable(Constants.COLOR_GRAY, DisplayUtil.dpToPx(context, 3.0F), DisplayUtil.dpToPx(context, 6.0F));
        actionDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, orangeDrawable);
        actionDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, orangeDrawable);
        actionDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, grayDrawable);
        actionDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, grayDrawable);
        actionDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, grayDrawable);
        actionDrawable.addState(new int[]{android.R.attr.state_pressed}, grayDrawable);
        this.actionButton.setBackgroundDrawable(actionDrawable);

        progressLayout.addView(actionButton);
        progressLayout.addView(progressBar);
        progressLayout.addView(progressText);

        appInfoLayout.addView(progressLayout);

        layout.addView(appInfoLayout);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1.5F));
        textParams.leftMargin = margin;
        textParams.rightMargin = margin;
        textView.setLayoutParams(textParams);
        textView.setBackgroundColor(Color.parseColor(Constants.COLOR_ORANGE));
        layout.addView(textView);

        RelativeLayout infoDetailLayout = new RelativeLayout(context);
        infoDetailLayout.setBackgroundColor(Color.parseColor(Constants.COLOR_WHITE));
        infoDetailLayout.setPadding(margin, margin, margin, margin);
        infoDetailLayout.setLayoutParams(matchWidthParams());
        TextView applyTipTv = new TextView(context);
        applyTipTv.setId(Constants.ID_APPLY_TIP);
        // The offer description is rendered as HTML markup rather than shown as plain text.
        applyTipTv.setText(Html.fromHtml(this.appInfo.getDescription()));
        applyTipTv.setLayoutParams(matchWidthParams());

        infoDetailLayout.addView(applyTipTv);

        ViewPager viewPager = new ViewPager(this.context);
        viewPager.setFadingEdgeLength(0);
        viewPager.setOnPageChangeListener(this);
        viewPager.setId(Constants.ID_SCREENSHOT_PAGER);
        // Both adapters are created only on the first view build and reused if the view is built
        // again.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new BannerPagerAdapter(this.getActivity(), this.appInfo.getPages());
        }
        viewPager.setAdapter(this.pagerAdapter);

        // The screenshot pager has a fixed 267 by 382 dp size and is centered under the
        // description.
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 267.0F), DisplayUtil.dpToPx(context, 382.0F));
        pagerParams.addRule(RelativeLayout.BELOW, Constants.ID_APPLY_TIP);
        pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        pagerParams.topMargin = margin;
        viewPager.setLayoutParams(pagerParams);
        infoDetailLayout.addView(viewPager);

        this.dotsLayout = new LinearLayout(this.context);
        this.dotsLayout.setId(Constants.ID_PAGE_DOTS);
        this.dotsLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams dotsParams = AppDownloadFragment.wrapContentParams();
        dotsParams.addRule(RelativeLayout.BELOW, Constants.ID_SCREENSHOT_PAGER);
        dotsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotsParams.topMargin = margin;
        this.dotsLayout.setLayoutParams(dotsParams);

        // One dot per screenshot page. A dot shows DotDrawable(true) while disabled and
        // DotDrawable(false) while enabled, and the dot for the visible page is the disabled one.
        for (int i = 0; i < this.appInfo.getPages().length; ++i) {
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 8.0F), DisplayUtil.dpToPx(context, 8.0F));
            dotParams.leftMargin = margin / 2;

            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(new int[]{-android.R.attr.state_enabled}, new DotDrawable(this.context, true));
            selectorDrawable.addState(new int[]{android.R.attr.state_enabled}, new DotDrawable(this.context, false));
            dotView.setImageDrawable(selectorDrawable);
            dotView.setLayoutParams(dotParams);
            this.dotsLayout.addView(dotView);
        }

        // The first page starts as selected; an offer with no pages leaves the row empty and skips
        // this.
        if (this.dotsLayout.getChildCount() > 0) this.dotsLayout.getChildAt(0).setEnabled(false);
        LinearLayout infoLl = new LinearLayout(this.context);
        infoLl.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams infoLlParams = AppDownloadFragment.wrapContentParams();
        // The integer division runs first: with a margin of 25, the top margin is 12 times 3,
        // which is 36 rather than 37.5.
        infoLlParams.topMargin = (margin / 2 * 3);
        infoLlParams.addRule(RelativeLayout.BELOW, Constants.ID_PAGE_DOTS);
        infoLlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoLl.setLayoutParams(infoLlParams);

        TextView versionTv = new TextView(this.context);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        versionTv.setLayoutParams(versionParams);
        versionTv.setText("版本" + this.appInfo.getVersion() + "/");
        infoLl.addView(versionTv);

        TextView sizeTv = new TextView(this.context);
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sizeTv.setLayoutParams(sizeParams);
        sizeTv.setText(this.appInfo.getSize());
        infoLl.addView(sizeTv);
        infoDetailLayout.addView(infoLl);
        infoDetailLayout.addView(this.dotsLayout);
        HorizontialListView horizontialListView = new HorizontialListView(context);
        // Taps on another offer in the strip go to ItemClickListener, which switches to a new
        // fragment for that offer.
        horizontialListView.setOnItemClickListener(new ItemClickListener(this));
        horizontialListView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 95.0F)));

        if (this.stepAdapter == null) {
            // Lists all offers, with the arrow placed at the current selection.
            this.stepAdapter = new HorizontialAdapter(this.getActivity(), OffersListFragment.offers, OffersListFragment.selectedPosition);
        }
        horizontialListView.setAdapter(this.stepAdapter);

        layout.addView(infoDetailLayout);
        layout.addView(horizontialListView);
        scrollView.addView(layout);
        containerLayout.addView(scrollView);
        return containerLayout;
    }

    @Override
    public void onDestroy() {
        // Unregisters only when onCreateView got as far as creating the receiver.
        if (this.progressReceiver != null) {
            this.getActivity().unregisterReceiver(this.progressReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is enabled, then the selected page's dot is disabled, so it alone shows the
        // selected drawable.
        for (int i = 0; i < this.dotsLayout.getChildCount(); i++) {
            this.dotsLayout.getChildAt(i).setEnabled(true);
        }
        this.dotsLayout.getChildAt(position).setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If AdStateStore reports the URL done while the stage is still 0, stage 1 is reported as
        // complete, and onTaskResult turns that into the install reward.
        boolean finished = AdStateStore.isDone(appInfo.getDownloadUrl());
        if (finished && (this.appInfo.getStage() == 0)) {
            this.stage = (1 + this.appInfo.getStage());
            execute(new CompleteTask(this.sid, this.appInfo.getId(), 1 + this.appInfo.getStage(), this.appKey));
        } else {
            AdStateStore.getElapsed(this.appInfo.getDownloadUrl());
        }

        // The button label follows the stage: the install label at 0 and the open label after
        // that.
        if (this.appInfo.getStage() == 0) {
            this.actionButton.setText("马上安装");
        } else {
            this.actionButton.setText("打开体验");
        }

        // Redraws the title-bar balance from the balance field each time the screen resumes.
        this.rewardText.setText(this.moneyFormat.format(this.balance));
    }
}
