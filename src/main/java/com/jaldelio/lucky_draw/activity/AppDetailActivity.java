/*
 * Shows a lucky-draw app's detail page for one AppInfo passed in the launching Intent. It lets the
 * user download, install or launch that app, and it keeps the download and install buttons in step
 * with the state stored through AppDao. Downloads go through DownloadUtil. A download-service
 * broadcast re-enables the buttons when the file is done, and a package broadcast marks the record
 * installed. Launching an installed app can start a monitor service that times the trial run. If
 * another task is blocking, the user is first asked to pause it, and the download then restarts
 * through the Handler.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.ImageListAdapter;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.service.DownloadListener;
import com.jaldelio.lucky_draw.service.DownloadUtil;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.CollapsibleTextView;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.SocialShareUtils;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.TaskState;
import com.jaldelio.lucky_draw.viewdef.SlideOnePageGallery;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that is also the click listener for its back, share, download and install views. The
 * field info is set once in onCreate, and every handler, receiver and dialog callback reads it
 * afterwards.
 */
@SuppressLint("NewApi")
public class AppDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy; it writes the installed state for this
	 * page's app.
	 */
	private InstallReceiver mInstallReceiver;

	/**
	 * Handler message codes. START_DOWNLOAD restarts a download and greys both buttons.
	 * START_DOWNLOAD1 has no case of its own, so it falls to the default branch, which only
	 * records the state.
	 */
	private static final int GET_IMAGE_SUCCESS = 1;
	private static final int GET_IMAGE_FAIL = 2;
	private static final int START_DOWNLOAD = 0;
	private static final int START_DOWNLOAD1 = 3;

	/**
	 * The app shown on this page, deserialized from the "appInfo" extra; later callbacks change
	 * its state field in memory.
	 */
	private AppInfo info;
	/**
	 * The stored record for the same download URL, loaded by setButtonState; null when the app has
	 * never been recorded.
	 */
	private AppInfo queriedAppInfo;
	private Context context;

	private TextView tvTitle;
	private ImageView ivBack, ivShare, app_detail_image_down, app_detail_image_up;
	private ImageView app_detail_image_app;
	private TextView app_detail_tv_app_name;
	private TextView app_detail_tv_app_version;
	private TextView app_detail_tv_app_size;
	private TextView app_detail_otherDes;
	private TextView app_require_level;
	private CollapsibleTextView app_detail_tv_summary;
	private SlideOnePageGallery app_detail_img_gallery;
	private Button app_detail_btn_download;
	private TextView app_detail_tv_prize_count;
	private TextView app_detail_tv_luckypean_tip;
	private TextView app_detail_tv_luckypean_count;
	private Button app_detail_btn_install;
	private ImageListAdapter adapter;
	/**
	 * Gallery image URLs. It is built as an ArrayList, so the cast in the gallery click handler
	 * holds.
	 */
	private List<String> urlList;

	/**
	 * Created when the activity is constructed on the main thread, so messages sent from
	 * ifStopTask's worker thread are handled on the UI thread, where touching the buttons is
	 * allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_DOWNLOAD:
				// Flag-1 path: once the download starts, mark info as state 2, grey and disable
				// both buttons, and store the record so setButtonState finds it later.
				DownloadUtil.startDownload(AppDetailActivity.this, info, true, 0, new DownloadListener() {

					@Override
					public void startDownload() {
						info.setState(2);
						app_detail_btn_download.setEnabled(false);
						app_detail_btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
						app_detail_btn_install.setEnabled(false);
						app_detail_btn_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
						AppDao db = new AppDao(AppDetailActivity.this);
						db.addApp(info);
					}

					@Override
					public void changeNetwork() {
					}

					@Override
					public void cancelDownload() {
					}

				}, "wifi");
				break;
			case GET_IMAGE_SUCCESS:
				adapter.notifyDataSetChanged();
				break;
			case GET_IMAGE_FAIL:
				Toast.makeText(context, getResources().getString(R.string.appdetail_alert_imgnotfound), Toast.LENGTH_LONG).show();
				break;
			// Reached by START_DOWNLOAD1, which comes from flag 2, the download dialog opened from
			// the install button. It stores state 2 but leaves the buttons unchanged.
			default:
				DownloadUtil.startDownload(AppDetailActivity.this, info, true, 0, new DownloadListener() {

					@Override
					public void changeNetwork() {
					}

					@Override
					public void startDownload() {
						AppDao db = new AppDao(AppDetailActivity.this);
						info.setState(2);
						db.addApp(info);
					}

					@Override
					public void cancelDownload() {
					}

				}, "wifi");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters here: info must be read before the views are filled, and the views
		// must be found before initViewData and setButtonState use them. The activity expects an
		// "appInfo" Serializable extra, and getExtras() returning null would throw.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		context = this;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		info = (AppInfo) bundle.getSerializable("appInfo");
		initViews();
		initViewData();
		bindViewEvents();
		setButtonState();

		// 监听下载状态广播
		if (mDownloadReceiver == null) {

			// Listens for download-progress broadcasts so the buttons can be re-enabled when this
			// app's file finishes.
			mDownloadReceiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jaldelio.lucky_draw.service.DownloadTask");
			registerReceiver(mDownloadReceiver, filter);

		}
		// The "package" data scheme is needed; without it the package added and replaced
		// broadcasts, whose data is a package: URI, would not match the filter.
		if (mInstallReceiver == null) {
			mInstallReceiver = new InstallReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			registerReceiver(mInstallReceiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here to match their registration in onCreate; each one
		// is created only once per activity.
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
		}
		if (mInstallReceiver != null) {
			unregisterReceiver(mInstallReceiver);
		}
	}

	private void initViews() {

		tvTitle = (TextView) findViewById(R.id.action_bar_title);
		ivBack = (ImageView) findViewById(R.id.action_bar_button_back);
		ivShare = (ImageView) findViewById(R.id.action_bar_button_share);
		ivBack.setVisibility(View.VISIBLE);
		ivShare.setVisibility(View.VISIBLE);

		app_detail_image_app = (ImageView) findViewById(R.id.app_detail_image_app);
		app_detail_tv_app_name = (TextView) findViewById(R.id.app_detail_tv_app_name);
		app_detail_tv_app_version = (TextView) findViewById(R.id.app_detail_tv_app_version);
		app_detail_tv_app_size = (TextView) findViewById(R.id.app_detail_tv_app_size);
		app_detail_otherDes = (TextView) findViewById(R.id.app_detail_otherdes);
		app_detail_tv_summary = (CollapsibleTextView) findViewById(R.id.app_detail_tv_summary);
		app_detail_img_gallery = (SlideOnePageGallery) findViewById(R.id.app_detail_img_gallery);
		app_detail_btn_download = (Button) findViewById(R.id.app_detail_btn_download);
		app_detail_tv_luckypean_tip = (TextView) findViewById(R.id.app_detail_tv_luckypean_tip);
		app_detail_btn_install = (Button) findViewById(R.id.app_detail_btn_install);
		app_require_level = (TextView) findViewById(R.id.app_require_level);
	}

	private void initViewData() {
		tvTitle.setText(R.string.play_app);
		// The logo loader is skipped when the logo URL is empty, leaving the layout's default
		// image.
		if (!info.getAppLogoUrl().equals("")) {
			System.out.println("AppDetailActivity.initViewData()"+info.getAppLogoUrl());
			CTGameImageLoader.loadImage(this, info.getAppLogoUrl(), app_detail_image_app);
		}
		app_detail_tv_app_name.setText(info.getAppName());
		app_detail_tv_app_version.setText("(" + info.getVersion() + ")");
		app_detail_tv_app_size.setText(StorageUtils.getSizeFormatted(info.getAppSize()));
		app_detail_tv_summary.setVisibility(View.VISIBLE);
		app_detail_tv_summary.setDesc(info.getAppDesc(), BufferType.NORMAL);
		app_require_level.setText("需Android" + info.getSystemRequirement() + "及以上系统");
		// Turns literal backslash-n pairs in the tips text into real line breaks, so "a\nb" as
		// sent shows on two lines.
		app_detail_otherDes.setText(info.getTips().replace("\\n", "\n"));
		Log.e("status", info.getActivationStatus());
		// Picks the reward text from the activation status, compared without regard to case. Any
		// status other than NONE, TODAY, TOMORROW and INVALID leaves the tip view as laid out.
		if (info.getActivationStatus().equalsIgnoreCase("NONE")) {
			// The trial-reward offer is shown only when both the bean count and the required
			// seconds are positive; otherwise the tip says the app has no trial reward.
			if (info.getLuckyBeans() > 0 && info.getMinimumActivationTime() > 0) {
				String activationStr = "试玩" + info.getMinimumActivationTime() + "秒加送" + info.getLuckyBeans() + "幸运豆";
				SpannableStringBuilder builder = new SpannableStringBuilder(activationStr);
				ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);

				// Colours only the bean number red. For 30 seconds and 5 beans the text is
				// 试玩30秒加送5幸运豆, where 加送 is at index 5, so the span is [7, 8) and covers just "5".
				int fromIndex = activationStr.indexOf("加送") + 2;
				int toIndex = activationStr.indexOf("幸运豆");

				builder.setSpan(red, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				app_detail_tv_luckypean_tip.setText(builder);
			} else {
				app_detail_tv_luckypean_tip.setText("该应用无试玩奖励");
			}
		} else if (info.getActivationStatus().equalsIgnoreCase("TODAY")) {

			String activationStr = "今天试玩" + info.getMinimumActivationTime() + "秒可以获取" + info.getLuckyBeans() + "幸运豆";
			SpannableStringBuilder builder = new SpannableStringBuilder(activationStr);
			ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);

			// The span starts two characters after 获取 and stops at 幸运豆, so only the bean count is
			// red.
			int fromIndex = activationStr.indexOf("获取") + 2;
			int toIndex = activationStr.indexOf("幸运豆");

			builder.setSpan(red, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			app_detail_tv_luckypean_tip.setText(builder);
		} else if (info.getActivationStatus().equalsIgnoreCase("TOMORROW")) {
			String activationStr = null;
			// A hasAwardCount of exactly 1 gives the "already got" wording. An awardCount above 1
			// gives the "accumulated" wording. Anything else falls back to the single-award
			// wording, so the last branch has the same text as the first.
			if (info.getHasAwardCount() == 1) {
				activationStr = "已获取" + info.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
			} else if (info.getAwardCount() > 1) {
				activationStr = "已累计获取" + info.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
			} else {
				activationStr = "已获取" + info.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
			}

			SpannableStringBuilder builder = new SpannableStringBuilder(activationStr);
			ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);

			// Stops at the first 豆, which is right after the number. For 已累计获取12豆… 获取 is at 3, so
			// the span is [5, 7) and covers "12".
			int fromIndex = activationStr.indexOf("获取") + 2;
			int toIndex = activationStr.indexOf("豆");

			builder.setSpan(red, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			app_detail_tv_luckypean_tip.setText(builder);

		} else if (info.getActivationStatus().equalsIgnoreCase("INVALID")) {
			// The same split as TOMORROW, but the text says there are no further rewards, and with
			// no award count it says the app has no trial reward today.
			String activationStr;
			if (info.getHasAwardCount() == 1) {
				activationStr = "已获取" + info.getLuckyBeans() + "豆试玩奖励,暂无更多试玩奖励";
			} else if (info.getAwardCount() > 1) {
				activationStr = "已累计获取" + info.getLuckyBeans() + "豆试玩奖励,暂无更多试玩奖励";
			} else {
				activationStr = "该应用今天没有试玩奖励";
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(activationStr);
			ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);

			// Uses the same condition as the branches above, because only the award texts contain
			// 获取 and 豆; the no-reward text has no number to colour.
			if (info.getHasAwardCount() == 1 || info.getAwardCount() > 1) {
				int fromIndex = activationStr.indexOf("获取") + 2;
				int toIndex = activationStr.indexOf("豆");

				builder.setSpan(red, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			app_detail_tv_luckypean_tip.setText(builder);
		}
		Log.e("WP", "info.getLotteryNum():  " + info.getLotteryNum());
		// Tapping a gallery image opens the full-screen viewer with the whole URL list and the
		// tapped index.
		app_detail_img_gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(context, FullScreenImglistActivity.class);
				i.putStringArrayListExtra("urlList", (ArrayList<String>) urlList);
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});
		app_detail_img_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		adapter = new ImageListAdapter(context);
		urlList = new ArrayList<String>();
		// The gallery adapter is attached only when picture URLs exist. Splitting "a.jpg;b.jpg"
		// gives two entries. Trailing empty pieces are dropped, so "a;b;" also gives two entries,
		// while an empty string gives one empty entry.
		if (info.getAppPicUrls() != null) {
			String[] pics = info.getAppPicUrls().split(";");
			if (pics != null && pics.length > 0) {
				for (int i = 0; i < pics.length; i++) {
					urlList.add(pics[i]);
				}
			}
			adapter.setImageList(urlList);
			app_detail_img_gallery.setAdapter(adapter);
		}

	}

	private void bindViewEvents() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		app_detail_btn_download.setOnClickListener(this);
		app_detail_btn_install.setOnClickListener(this);
	}

	private DownloadReceiver mDownloadReceiver;

	/**
	 * Asks the user to pause the blocking download before starting this one. The flag is passed on
	 * so the restarted download takes the same path that startDownload would have taken.
	 */
	private void ifStopTask(final int flag) {
		final DialogNormal stopTaskDialog = new DialogNormal(context);
		Log.e("WP", "eeeeeeeeeeeee");
		stopTaskDialog.btnSure.setVisibility(View.VISIBLE);
		stopTaskDialog.btnMiddle.setVisibility(View.GONE);
		stopTaskDialog.btnCancel.setVisibility(View.VISIBLE);
		stopTaskDialog.content.setVisibility(View.VISIBLE);
		stopTaskDialog.dialog_content_view.setVisibility(View.GONE);
		stopTaskDialog.title.setText("下载提示");
		stopTaskDialog.content.setText("已存在下载任务，要想下载，必须暂停之前的下载任务，是否暂定之前下载任务？");
		stopTaskDialog.btnSure.setText("是");
		stopTaskDialog.btnCancel.setText("否");
		stopTaskDialog.btnSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On "yes", a worker thread sends the download service a state-10 request for this
				// app's URL, id and name, then posts a Handler message to start the new download
				// on the UI thread.
				stopTaskDialog.dialog.dismiss();
				Log.e("WP", "取消之前的下载");
				new Thread() {
					public void run() {
						try {
							Log.e("WP", "new ");
							Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
							intent.putExtra("state", 10);
							intent.putExtra("url", info.getAppUrl());
							intent.putExtra("id", info.getAppId());
							intent.putExtra("name", info.getAppName());
							intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
							context.startService(intent);
							// Flag 1, from the download button, maps to START_DOWNLOAD, which
							// greys the buttons. Any other flag maps to START_DOWNLOAD1, which
							// only records the state.
							if (flag == 1) {
								handler.sendEmptyMessage(START_DOWNLOAD);
							} else {
								handler.sendEmptyMessage(START_DOWNLOAD1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		stopTaskDialog.btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTaskDialog.dialog.dismiss();
			}
		});
		stopTaskDialog.dialog.show();
	}

	// 下载状态广播
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context receiverContext, final Intent intent) {
			handleIntent(intent);
		}

		/**
		 * Only broadcasts with the download-task action are acted on. The URL extra is compared
		 * with this page's app, so finishing another app's download leaves the buttons alone.
		 */
		private void handleIntent(Intent intent) {
			if (intent != null && intent.getAction().equals("com.jaldelio.lucky_draw.service.DownloadTask")) {
				int state = intent.getIntExtra("state", -1);
				String url = intent.getStringExtra("url");
				switch (state) {
				// 正在下载
				case 2:
					if (info.getAppUrl().equals(url)) {
					}
					break;
				case 3:
					intent.getStringExtra("url");
					intent.getStringExtra("error");
					break;
				// 下载完成
				case 4:
					// State 4 for this URL re-enables download with "download again" and an orange
					// background, and makes install available with a green background.
					if (info.getAppUrl().equals(url)) {
						app_detail_btn_download.setEnabled(true);
						app_detail_btn_download.setText("再次下载");
						app_detail_btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
						app_detail_btn_install.setEnabled(true);
						app_detail_btn_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Checks for records in state 22 before starting. If any exist, the user is asked to pause
	 * them, and the download then continues through ifStopTask and the Handler. Otherwise the
	 * download starts at once.
	 */
	public void startDownload(final int flag) {
		List<AppInfo> blockAppList = new AppDao(context).queryAppsByState(22);

		if (blockAppList != null && blockAppList.size() > 0) {
			Log.e("WP", "不为空！！");
			ifStopTask(flag);
		} else {
			// Flag 1 comes from the download button and greys both buttons once the download
			// starts.
			if (flag == 1) {
				DownloadUtil.startDownload(AppDetailActivity.this, info, true, 0, new DownloadListener() {

					@Override
					public void startDownload() {
						info.setState(2);
						app_detail_btn_download.setEnabled(false);
						app_detail_btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
						app_detail_btn_install.setEnabled(false);
						app_detail_btn_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
						AppDao db = new AppDao(AppDetailActivity.this);
						db.addApp(info);
					}

					@Override
					public void changeNetwork() {
					}

					@Override
					public void cancelDownload() {
					}

				}, "wifi");
				return;
			} else if (flag == 2) {
				DownloadUtil.startDownload(AppDetailActivity.this, info, true, 0, new DownloadListener() {

					@Override
					public void startDownload() {
						AppDao db = new AppDao(AppDetailActivity.this);
						info.setState(2);
						db.addApp(info);
					}

					@Override
					public void changeNetwork() {

					}

					@Override
					public void cancelDownload() {
					}

				}, "wifi");
			}
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.action_bar_button_back:
			finish();
			break;
		// 分享
		case R.id.action_bar_button_share:
			// Shares a fixed promotional text with an empty address through SocialShareUtils and
			// returns without touching the download state.
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("text", "豆趣真好玩啊，一起来玩吧！！！");
			extras.put("address", "");
			SocialShareUtils.share(AppDetailActivity.this, false, null, extras, null, null);
			return;

		// 下载
		case R.id.app_detail_btn_download:
			// A disabled button can still deliver a click here, so the enabled check keeps a
			// running download from being started twice.
			if (app_detail_btn_download.isEnabled()) {
				startDownload(1);
			}

			break;

		// 安装
		case R.id.app_detail_btn_install:
			// When install is enabled, state 5 is set in memory and state 6 is written to the
			// database row matched by download URL. The launch-or-prompt logic below runs either
			// way.
			if (app_detail_btn_install.isEnabled()) {
				info.setState(5);
				AppDao db = new AppDao(AppDetailActivity.this);
				ContentValues cv = new ContentValues();
				cv.put("state", 6);
				db.updateApp(cv, "appUrl=?", new String[] { info.getAppUrl() });
			}
			final DialogNormal trafficAlert = new DialogNormal(this);
			// 已安装则启动应用，否则提示安装或下载
			try {

				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				String name = new File(new URL(info.getAppUrl()).getFile()).getName();
				Uri data1 = Uri.fromFile(new File(StorageUtils.getUserAppDir(this) + name));
				String apkName = StorageUtils.getUserAppDir(this) + name;
				PackageManager manager = context.getPackageManager();
				Log.e("package", apkName);
				AppDao db = new AppDao(context);
				PackageInfo packageInfo = null;

				// The package name is read from the downloaded archive only when the file exists;
				// otherwise packageInfo stays null for the later checks.
				if (fileIsExists(apkName)) {
					packageInfo = manager.getPackageArchiveInfo(apkName, PackageManager.GET_ACTIVITIES);
				}
				// With the file present and a task id set, either launch the installed package or
				// offer to install the APK. Both branches return, so the checks below are skipped.
				if (fileIsExists(apkName) && info.getTaskId() != null) {
					if (checkPackage(packageInfo.packageName)) {
						Intent i = manager.getLaunchIntentForPackage(packageInfo.packageName);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
						// The monitor service is started only if the activation reward has not
						// been given yet. It receives the package name, URL, task id and the
						// minimum run time in seconds.
						if (info.isHasActivationAwarded() == false) {
							Intent intentServ = new Intent("com.jaldelio.lucky_draw.service.AppMonitorService");
							intentServ.putExtra("appName", packageInfo.packageName);
							intentServ.putExtra("appUrl", info.getAppUrl());
							intentServ.putExtra("taskId", info.getTaskId());
							intentServ.putExtra("runAppTime", info.getMinimumActivationTime());
							startService(intentServ);
						}
						return;
					} else {
						// Package not installed: a two-button dialog offers to open the system
						// installer on the downloaded APK.
						trafficAlert.btnSure.setVisibility(View.VISIBLE);
						trafficAlert.btnMiddle.setVisibility(View.GONE);
						trafficAlert.btnCancel.setVisibility(View.VISIBLE);
						trafficAlert.content.setVisibility(View.VISIBLE);
						trafficAlert.dialog_content_view.setVisibility(View.GONE);
						trafficAlert.title.setText(R.string.install_alert_title);
						String msg = "尚未安装" + info.getAppName() + "应用,确定安装吗？";
						trafficAlert.content.setText(msg);
						trafficAlert.btnSure.setText(R.string.install_alert_confirm);
						trafficAlert.btnCancel.setText(R.string.install_alert_cancel);
						trafficAlert.btnSure.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Rebuilds the same APK path and opens it with the package-archive
								// MIME type; any failure is ignored and the dialog is still
								// dismissed.
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									String fileName = new File(new URL(info.getAppUrl()).getFile()).getName();
									Uri data = Uri.fromFile(new File(StorageUtils.getUserAppDir(AppDetailActivity.this) + fileName));
									intent.setDataAndType(data, "application/vnd.android.package-archive");
									startActivity(intent);
								} catch (Exception e) {
								}
								trafficAlert.dialog.dismiss();
							}
						});
						trafficAlert.btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								trafficAlert.dialog.dismiss();
							}
						});
						trafficAlert.dialog.show();
						return;
					}
				} else if (info.getTaskId() != null) {
					// With no APK file on disk, look the package up from the stored record's
					// package name. A missing record or an uninstalled package leaves packageInfo
					// null, which leads to the download prompt.
					AppInfo appinfo = db.queryAppByUrl(info.getAppUrl());
					try {
						if (appinfo != null) {
							packageInfo = manager.getPackageInfo(appinfo.getAppPackageName(), 0);
						}
					} catch (NameNotFoundException e) {
						packageInfo = null;
						Log.e("WP", "没有获取到相应的安装应用");
						e.printStackTrace();
					}

				}
				// A second launch path for apps whose APK was deleted after install. A null task
				// id always ends in the download prompt, even when the app is installed.
				if (packageInfo != null && checkPackage(packageInfo.packageName) && info.getTaskId() != null) {
					Intent i = manager.getLaunchIntentForPackage(packageInfo.packageName);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					if (info.isHasActivationAwarded() == false) {
						Intent intentServ = new Intent("com.jaldelio.lucky_draw.service.AppMonitorService");
						intentServ.putExtra("appName", packageInfo.packageName);
						intentServ.putExtra("appUrl", info.getAppUrl());
						intentServ.putExtra("taskId", info.getTaskId());
						intentServ.putExtra("runAppTime", info.getMinimumActivationTime());
						startService(intentServ);
					}
					return;
				} else {
					// Nothing can be launched, so a dialog offers to download; confirming calls
					// startDownload(2). Any exception in this block, such as a malformed URL, is
					// swallowed and no dialog appears.
					trafficAlert.btnSure.setVisibility(View.VISIBLE);
					trafficAlert.btnMiddle.setVisibility(View.GONE);
					trafficAlert.btnCancel.setVisibility(View.VISIBLE);
					trafficAlert.content.setVisibility(View.VISIBLE);
					trafficAlert.dialog_content_view.setVisibility(View.GONE);
					trafficAlert.title.setText(R.string.download_alert_title);
					String msg = "尚未下载" + info.getAppName() + "应用,确定下载吗？";
					trafficAlert.content.setText(msg);
					trafficAlert.btnSure.setText(R.string.download_alert_sure);
					trafficAlert.btnCancel.setText(R.string.download_alert_cancel);
					trafficAlert.btnSure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							startDownload(2);
							trafficAlert.dialog.dismiss();
						}
					});
					trafficAlert.btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							trafficAlert.dialog.dismiss();
						}
					});
					trafficAlert.dialog.show();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the download button from the stored record for this URL. States 2 and 3 disable it;
	 * states 4, 6 and 13 enable it and style it by state; other states leave it as laid out. With
	 * no record, it is enabled and styled as state 1.
	 */
	private void setButtonState() {
		AppDao dao = new AppDao(this);
		queriedAppInfo = dao.queryAppByUrl(info.getAppUrl());
		if (queriedAppInfo != null) {
			if (queriedAppInfo.getState() == 2 || queriedAppInfo.getState() == 3) {
				setDownloadButtonEnabledOrNot(false);
			}
			if (queriedAppInfo.getState() == 4) {
				setDownloadButtonEnabledOrNot(true);
			}
			if (queriedAppInfo.getState() == 6) {
				setDownloadButtonEnabledOrNot(true);
			}
			if (queriedAppInfo.getState() == 13) {
				setDownloadButtonEnabledOrNot(true);
			}
			// The label follows the record's downloaded flag, independent of the enabled state
			// chosen above.
			setDownloadAgainOrNot(queriedAppInfo.isHasDownloaded());
		} else {
			setDownloadButtonEnabledOrNot(true);
			setDownloadAgainOrNot(false);
		}
	}

	/**
	 * Sets only the label: "download again" when true, "download" when false.
	 */
	public void setDownloadAgainOrNot(boolean isDownagain) {
		String txt = "";
		if (isDownagain) {
			txt = "再次下载";
		} else {
			txt = "下载";
		}
		app_detail_btn_download.setText(txt);
	}

	/**
	 * Enabling styles the button through TaskState from queriedAppInfo, so setButtonState must
	 * have run first. Disabling always uses the grey background.
	 */
	public void setDownloadButtonEnabledOrNot(boolean enabled) {
		if (enabled == true) {
			app_detail_btn_download.setEnabled(true);
			if (queriedAppInfo != null) {
				TaskState.setButtonView(queriedAppInfo.getState(), this, app_detail_btn_download);
			} else {
				TaskState.setButtonView(1, this, app_detail_btn_download);
			}
		} else {
			app_detail_btn_download.setEnabled(false);
			app_detail_btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
		}
	}

	/**
	 * Same pattern for the install button, except that with no stored record it is enabled but
	 * keeps a grey background.
	 */
	public void setInstallButtonEnabledOrNot(boolean enabled) {
		if (enabled == true) {
			app_detail_btn_install.setEnabled(true);
			if (queriedAppInfo != null) {
				TaskState.setButtonView(queriedAppInfo.getState(), this, app_detail_btn_install);
			} else {
				app_detail_btn_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
			}
		} else {
			app_detail_btn_install.setEnabled(false);
			app_detail_btn_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
		}
	}

	/**
	 * Returns false for a null or empty name. Otherwise it is true when the package manager knows
	 * the package, and the GET_UNINSTALLED_PACKAGES flag also counts packages uninstalled with
	 * their data kept.
	 */
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True only when the path exists; a false result or any exception while checking gives false.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (f.exists()) {
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * On a package add or replace, the broadcast's package: URI gives the package name, for
	 * example package:com.example.game gives com.example.game.
	 */
	private class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String name = intent.getData().getSchemeSpecificPart();

				try {
					// 获取应用的名称
					String fileName = new File(new URL(info.getAppUrl()).getFile()).getName();
					// 获取安装包的apk文件
					String apkName = StorageUtils.getUserAppDir(AppDetailActivity.this) + fileName;
					PackageManager pm = receiverContext.getPackageManager();
					// Parses the downloaded APK for this page's app. Database state 7 is written
					// only when that archive's package name matches the one just installed, so
					// installs of other apps are ignored.
					PackageInfo pi = pm.getPackageArchiveInfo(apkName, PackageManager.GET_ACTIVITIES);
					if (pi != null && name.equals(pi.packageName)) {
						AppDao db = new AppDao(receiverContext);
						ContentValues values = new ContentValues();
						values.put("state", 7);//安装完成
						db.updateApp(values, "appUrl=?", new String[] { info.getAppUrl() });
					}
				} catch (MalformedURLException e) {
				}
			}
		}
	}

}
