/*
 * Shows the list of download tasks that earn lottery chances, along with the user's remaining
 * chances and remaining traffic. onCreate starts two background JSON requests: flag 14 refreshes
 * the chance count and traffic, and flag 68 fetches the task list. The flag 68 reply comes back
 * through AddData, which builds the TaskInfoAdapter and swaps the loading panel for the list. A
 * BroadcastReceiver, registered in onCreate and unregistered in onDestroy, follows download
 * broadcasts keyed by app URL and rewrites the controls of the matching visible row; a finished
 * conversion triggers another award refresh. Long-pressing a paused row opens a dialog that either
 * resumes the download through the row's own continue button or cancels it by reporting to the
 * server, sending a stop intent to a service, deleting the temporary file and removing the
 * database row, in that order.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.TaskInfoAdapter;
import com.jaldelio.lucky_draw.adapter.holder.TaskHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogDownloadError;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取机会 activity
 * 
 * 对应的adapter: TaskInfoAdapter
 * 
 */
@SuppressLint("NewApi")
public class GetChanceActivity extends Activity implements GetDataCallback {
	private ListView lv;
	/**
	 * Replaced wholesale when the flag 68 reply arrives; the receiver walks this list to mark
	 * deleted apps and to reset every app's state when the wifi broadcast comes.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private ImageView ivBack;
	private TextView title;
	/**
	 * Stays null until the task list loads, so the receiver checks it before notifying; the cancel
	 * handler in initDialog uses it without a check.
	 */
	private TaskInfoAdapter adapter;
	private LinearLayout llLoading;
	private DownloadReceiver mReceiver;
	private TextView tvGetChanceSize, tvRemainFlow;
	private Button btGetFlow;
	/**
	 * Both values are written only from the flag 14 reply in updateAward and are then pushed into
	 * the two header TextViews.
	 */
	private long flow_size = 0l;
	private float prize_count = 0f;
	/**
	 * Shared between initDialog, which rebuilds it on every long press, the long-click listener
	 * that shows it, and the dialog's two click handlers that dismiss it.
	 */
	private AlertDialog dialog = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_chance);
		lv = (ListView) findViewById(R.id.task_download_list);
		ivBack = (ImageView) findViewById(R.id.action_bar_button_back);
		title = (TextView) findViewById(R.id.action_bar_title);
		llLoading = (LinearLayout) findViewById(R.id.ll_get_chance_loading);
		tvGetChanceSize = (TextView) findViewById(R.id.tv_get_chance_size);
		tvRemainFlow = (TextView) findViewById(R.id.tv_remain_flow);
		btGetFlow = (Button) findViewById(R.id.bt_get_flow);
		ivBack.setVisibility(View.VISIBLE);
		// Both setters run with zero first so the header shows formatted text before the first
		// server reply arrives.
		title.setText("获取机会");
		setPrizeCount(0f);
		setTrafficLeft(0);
		updateAward();
		getTaskList();

		// The null check keeps the receiver from being registered twice; onDestroy unregisters the
		// same instance.
		if (mReceiver == null) {
			mReceiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			// Two unrelated actions share one receiver; handleIntent tells them apart by action
			// string.
			filter.addAction("com.jaldelio.lucky_draw.service.DownloadTask");
			filter.addAction("com.jaldelio.ctgames.service.wifiopenreceiver");
			registerReceiver(mReceiver, filter);
		}
		// 长按事件，点击后删除
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo app = (AppInfo) lv.getItemAtPosition(position);
				// getChildAt 按可见子项计数，需减去第一个可见位置
				TaskHolder holder = (TaskHolder) lv.getChildAt(position - lv.getFirstVisiblePosition()).getTag();
				Log.e("WP", "点击条目的app名称： " + app.getAppName());
				// Only states 22 and 23 react to a long press. With 22 the user is told to pause
				// first; 23 is the value the pause broadcast writes into holder.info, and only
				// then is the delete dialog offered.
				if (app.getState() == 22 || app.getState() == 23) {
					if (app.getState() == 22) {
						Toast.makeText(GetChanceActivity.this, "请先暂停任务才能删除", Toast.LENGTH_SHORT).show();
					} else if (app.getState() == 23) {
						// initDialog already calls show() once before filling the layout, so the
						// dialog is visible before the show() on the next line.
						initDialog(GetChanceActivity.this, app, holder);
						dialog.show();
					}
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// The list stays hidden behind the loading panel until AddData handles the flag 68 reply
		// and reverses these two visibilities.
		lv.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);

	}

	/**
	 * Posts the session, phone and IMSI with update "true". The inline callback acts only when
	 * returnCode is "000" and the flag is 14, the value this task is built with. Any other return
	 * code is ignored silently, while a parse failure or missing field shows a retry toast.
	 */
	private void updateAward() {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonData = new JSONObject();
		jsonObject.put("sessionId", ConfigUtils.getSessionId(GetChanceActivity.this));
		jsonObject.put("versionId", "");
		jsonObject.put("phone", ConfigUtils.getPhoneNumber(GetChanceActivity.this));
		jsonObject.put("imsi", ConfigUtils.getIMSI(GetChanceActivity.this));
		jsonObject.put("update", "true");
		jsonObject.put("data", jsonData);

		GetDataTask getTaskListTask = new GetDataTask(new GetDataCallback() {

			@Override
			public void AddData(String result, int flag) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String returnCode = jsonObject.getString("returnCode");
					if (returnCode.equals("000")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						Log.e("WP", "JSONObject " + jsonData.toString());
						switch (flag) {
						case 14:
							prize_count = jsonData.getFloatValue("lottery");
							Log.e("WP", "prize_count: " + prize_count);
							setPrizeCount(prize_count);
							// sumAvailable arrives as a string and is converted by StorageUtils
							// before being shown; a negative result is clamped to zero by
							// setTrafficLeft.
							flow_size = StorageUtils.getTrafficFormatted(jsonData.getString("sumAvailable"));
							setTrafficLeft(flow_size);
							break;

						default:
							break;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetChanceActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Handler GetHandle() {
				return null;
			}
		}, 14);
		// From Honeycomb onward, plain execute() runs AsyncTasks one after another, so the thread
		// pool lets this request run alongside the task-list request started right after it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
		} else {
			getTaskListTask.execute(jsonObject.toString());
		}
	}

	/**
	 * 设置剩余流量
	 * 
	 * @param trafficLeft
	 */
	public void setTrafficLeft(long trafficLeft) {
		String preText = "剩余流量 ";
		String afterText = "MB";
		// Negative traffic is shown as zero.
		trafficLeft = trafficLeft < 0 ? 0 : trafficLeft;
		String text = preText + StorageUtils.getSizeFormatted(trafficLeft);
		Spannable WordtoSpan = new SpannableString(text);
		// afterText is never appended, so the span simply stops two characters before the end of
		// the text. The enlarged orange run is therefore the formatted size without its last two
		// characters, starting right after the five-character prefix.
		WordtoSpan.setSpan(new RelativeSizeSpan(1.6f), preText.length(), text.length() - afterText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_orange_color)),
				preText.length(), text.length() - afterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvRemainFlow.setText(WordtoSpan);
	}

	/**
	 * 设置抽奖机会
	 * 
	 * @param chance
	 */
	public void setPrizeCount(float chance) {
		// Negative chances are clamped to zero. A float prints with a decimal, so 3f gives
		// "剩余机会3.0次"; the span then runs from index 4 to length minus 1, which covers exactly
		// "3.0".
		chance = chance < 0 ? 0 : chance;
		String preText = "剩余机会";
		String afterText = "次";
		String text = preText + chance + afterText;
		Log.e("WP", "setPrizeCountsetPrizeCount: " + chance);
		Spannable WordtoSpan = new SpannableString(text);
		WordtoSpan.setSpan(new RelativeSizeSpan(1.4f), preText.length(), text.length() - afterText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_red_orange_color)),
				preText.length(), text.length() - afterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvGetChanceSize.setText(WordtoSpan);
	}

	/**
	 * 长按列表条目弹出的dialog
	 * 
	 * @param context
	 * @param appInfo
	 * @param holder
	 */
	private void initDialog(final Context context, final AppInfo appInfo, final TaskHolder holder) {
		// A new dialog is created on every call. It must be shown before
		// getWindow().setContentView below, or the custom layout would not stick.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// 注意：要在dialog.show()的后面
		dialog.getWindow().setContentView(R.layout.alert_dialog_layout);
		TextView tvChanceCount = (TextView) dialog.getWindow().findViewById(R.id.tv_chance_count1);
		String activationStr = "获取" + appInfo.getLotteryNum() + "次抽奖机会";
		SpannableStringBuilder sb_chanceCount = new SpannableStringBuilder(activationStr);
		ForegroundColorSpan redSpanChanceCount = new ForegroundColorSpan(Color.RED);
		// 跳过"获取"两个字
		int start_chanceCount = activationStr.indexOf("获取") + 2;
		int end_chanceCount = activationStr.indexOf("抽奖机会");
		sb_chanceCount.setSpan(redSpanChanceCount, start_chanceCount, end_chanceCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvChanceCount.setText(sb_chanceCount);
		TextView tvChangeSize = (TextView) dialog.getWindow().findViewById(R.id.tv_chance_size1);
		tvChangeSize.setText("需使用" + StorageUtils.getSizeFormatted(appInfo.getAppSize()) + "流量");
		TextView tvChanceRate = (TextView) dialog.getWindow().findViewById(R.id.tv_chance_download_rate);

		// 进度为0时，按已下载的临时文件大小计算进度
		if ("0".equals(holder.getProcess())) {
			try {
				URL srcURL = new URL(appInfo.getAppUrl());
				String fileName = new File(srcURL.getFile()).getName();
				File f = new File(StorageUtils.getUserAppDir(context), fileName + ".download");
				if (f.exists()) {
					int percent = (int) (f.length() * 100l / appInfo.getAppSize());
					// Capped at 99 so a partial file that has reached full size never shows as
					// 100%.
					percent = percent > 99 ? 99 : percent;
					holder.setProcess(percent + "");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String preText = "已下载:";
		String afterText = "%";
		String text = preText + holder.getProcess() + afterText;
		Spannable WordtoSpan = new SpannableString(text);
		// Unlike the header setters, the span runs to the very end here, so both the number and
		// "%" are enlarged and coloured.
		WordtoSpan.setSpan(new RelativeSizeSpan(1.4f), preText.length(), text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_red_orange_color)),
				preText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvChanceRate.setText(WordtoSpan);
		/**
		 * 1:判断点击的列表位置
		 */
		dialog.getWindow().findViewById(R.id.tv_continue_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming reuses the row's own continue button, clicked programmatically, so the
				// normal resume logic in the row runs. Only rows currently attached to the
				// ListView are scanned, and any attached row whose URL matches is clicked.
				String url = appInfo.getAppUrl();
				if (lv != null && lv.getChildCount() > 0) {
					for (int i = 0; i < lv.getChildCount(); i++) {
						TaskHolder h = (TaskHolder) lv.getChildAt(i).getTag();
						if (h.info.getAppUrl().equals(url)) {
							Log.e("WP", "不取消继续下载");
							h.ivContinue.performClick();
						}
					}
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().findViewById(R.id.tv_cancel_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 1:报告服务器删除
				 */
				reportDelete(appInfo);
				// The intent carries state 12, the app's URL, id and name, and the DownloadTask
				// action, so the service's replies arrive as broadcasts this activity's receiver
				// listens for.
				Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
				intent.putExtra("state", 12);
				intent.putExtra("url", appInfo.getAppUrl());
				intent.putExtra("id", appInfo.getAppId());
				intent.putExtra("isWifi", "3G");
				intent.putExtra("name", appInfo.getAppName());
				intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
				context.startService(intent);
				/**
				 * 2:删除文件
				 */
				URL sourceUrl;
				try {
					sourceUrl = new URL(appInfo.getAppUrl());
					String fileName = new File(sourceUrl.getFile()).getName();
					// The path is built by joining strings directly, unlike the File(dir, name)
					// form used for the progress estimate above.
					File downloadFile = new File(StorageUtils.getUserAppDir(context) + fileName + ".download");
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
					dialog.dismiss();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("WP", "获取机会删除appName: " + appInfo.getAppName());
				/**
				 * 3:删除数据库
				 */
				AppDao dao = new AppDao(context);
				// Rows are keyed by appUrl, the same key the receiver uses to match list rows.
				dao.deleteApp("appUrl=?", new String[] { appInfo.getAppUrl() });

				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 被激活的app删除后，调用这个方法
	 * 
	 * @param info
	 */
	public void reportDelete(AppInfo info) {
		// The payload sends the app id wrapped in a one-element array, the task id, taskStep 4 and
		// downloadSize 0, under type DOWNLOADAPP.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONArray ids = new JSONArray();
		ids.add(info.getAppId());
		jsonData.put("id", ids);
		jsonData.put("taskId", info.getTaskId());
		jsonData.put("taskStep", 4);
		jsonData.put("downloadSize", 0);
		jsonObject.put("type", "DOWNLOADAPP");
		jsonObject.put("sessionId", ConfigUtils.getSessionId(this));
		jsonObject.put("versionId", "");
		jsonObject.put("phone", ConfigUtils.getPhoneNumber(this));
		jsonObject.put("imsi", ConfigUtils.getIMSI(this));
		jsonObject.put("data", jsonData);

		GetDataTask getTask = new GetDataTask(new GetDataCallback() {

			@Override
			public void AddData(String result, int flag) {
				// "REQUEST_ERROR_TIMEOUT" is the result string the task callbacks treat as a
				// timeout; other results are parsed as JSON.
				if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
					Toast.makeText(GetChanceActivity.this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject jsonObject = JSONObject.parseObject(result);
						String returnCode = jsonObject.getString("returnCode");
						"000".equals(returnCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public Handler GetHandle() {
				return null;
			}
		}, 24);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toJSONString());
		} else {
			getTask.execute(jsonObject.toJSONString());
		}

	}

	/**
	 * 获取下载列表
	 */
	public void getTaskList() {
		// Unlike updateAward, this request sends downloadType "3G" and no IMSI. The activity
		// itself is the callback, so the reply lands in AddData with flag 68.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonData = new JSONObject();
		jsonObject.put("sessionId", ConfigUtils.getSessionId(this));
		jsonObject.put("versionId", "");
		jsonObject.put("phone", ConfigUtils.getPhoneNumber(this));
		jsonObject.put("downloadType", "3G");
		jsonObject.put("data", jsonData);

		GetDataTask getTaskListTask = new GetDataTask(this, 68);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
		} else {
			getTaskListTask.execute(jsonObject.toString());
		}
	}

	/**
	 * Handles the back arrow and the get-traffic button by view id, finishing the activity or
	 * opening FlowZoneActivity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.bt_get_flow:
			Intent intent = new Intent();
			intent.setClass(GetChanceActivity.this, FlowZoneActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void AddData(String result, int flag) {
		Log.e("step", result);
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				Log.e("step", "2");
				JSONObject jsonObject = JSONObject.parseObject(result);
				String returnCode = jsonObject.getString("returnCode");
				Log.e("WP", "returnCode  " + returnCode);
				if ("000".equals(returnCode)) {
					switch (flag) {
					case 68:
						Log.e("step", "3");
						String tmp = jsonObject.getJSONArray("appList").toString();
						Log.e("WP", "  " + tmp);
						// Assigning a fresh list means later receiver loops and adapter refreshes
						// work on this list, not the empty one created with the field.
						apps = AppInfo.parseJson(jsonObject.getJSONArray("appList"));
						Log.e("WP", "apppppppp");
						adapter = new TaskInfoAdapter(this, apps);
						lv.setAdapter(adapter);
						lv.setVisibility(View.VISIBLE);
						llLoading.setVisibility(View.GONE);
						break;
					}
				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(this, WelcomeActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("WP", "Exception:" + e.getMessage());
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		// Hands the activity's Handler to callers through the GetDataCallback interface;
		// updateAward and reportDelete return null here instead.
		return handler;
	}

	/**
	 * Translates broadcast states into row changes. Every branch finds the target by comparing
	 * each visible holder's app URL with the "url" extra and stops at the first match, so entries
	 * scrolled off screen get no direct update here.
	 */
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent downloadIntent) {
			// This block and the wifi block at the end are separate ifs checked one after another,
			// each matching its own action.
			if (downloadIntent != null && downloadIntent.getAction().equals("com.jaldelio.lucky_draw.service.DownloadTask")) {
				int state = downloadIntent.getIntExtra("state", -1);

				switch (state) {
				/**
				 * start to download the app
				 */
				case 22:
					// Progress update: shows the state text, makes sure the stop button is
					// enabled, and stores and draws the "download_progress" extra on the holder.
					String url = downloadIntent.getStringExtra("url");

					if (lv != null && lv.getChildCount() > 0) {
						for (int i = 0; i < lv.getChildCount(); i++) {
							TaskHolder holder = (TaskHolder) lv.getChildAt(i).getTag();
							if (holder.info.getAppUrl().equals(url)) {
								holder.tvDownloadState.setVisibility(View.VISIBLE);
								if (!holder.ivStop.isEnabled()) {
									holder.ivStop.setEnabled(true);
								}
								String process = downloadIntent.getStringExtra("download_progress");
								holder.setProcess(process);
								holder.updateProgress(GetChanceActivity.this,
										downloadIntent.getStringExtra("download_progress"));
								break;
							}
						}
					}
					break;

				// when downloading the app is paused
				case 23:
					// Pause: writes 23 into holder.info, which is what the long-click listener
					// checks before offering deletion. It then swaps the stop button for continue,
					// hides the download button and shows "暂停中".
					String STATE_PAUSE_URL = downloadIntent.getStringExtra("url");
					String message = downloadIntent.getStringExtra("error");

					if (lv != null && lv.getChildCount() > 0) {
						for (int i = 0; i < lv.getChildCount(); i++) {
							TaskHolder holder = (TaskHolder) lv.getChildAt(i).getTag();

							if (holder.info.getAppUrl().equals(STATE_PAUSE_URL)) {
								Log.e("WP pasue", " " + holder.btdown.getVisibility());
								/**
								 * 1，设置状态变量
								 */
								holder.info.setState(23);
								/**
								 * 2:ivStop为‖号
								 */
								holder.ivStop.setVisibility(View.GONE);
								/**
								 * 3:ivContinue为▶
								 */
								holder.ivContinue.setVisibility(View.VISIBLE);
								/**
								 * 4:btDown:点击下载
								 */
								holder.btdown.setVisibility(View.GONE);
								Log.e("WP pasue1", " " + holder.btdown.getVisibility());

								/**
								 * 5:下载状态：下载暂停
								 */
								holder.tvDownloadState.setVisibility(View.VISIBLE);
								holder.tvDownloadState.setText("暂停中");

								/**
								 * 6：设置ivContinue可以点击
								 */
								if (!holder.ivContinue.isEnabled()) {
									holder.ivContinue.setEnabled(true);
								}
								break;
							}
						}
					}
					// Only an "error" extra equal to "2" opens the download error dialog. This
					// runs after the row loop, so it fires even when no visible row matched.
					if (message != null && message.equals(String.valueOf(2))) {
						new DialogDownloadError(GetChanceActivity.this);
					}
					break;

				// 下载完成或删除完成
				case 24:
					// The "taskDelete" extra separates a deletion ("delete") from a completed
					// download. A deletion marks the first matching entry in apps as 215 and shows
					// a toast; both cases then reset the matching row to show only the download
					// button.
					String STATE_FINISH_URL = downloadIntent.getStringExtra("url");
					String STATE_FINISH_TASKDELETE = downloadIntent.getStringExtra("taskDelete");

					if ("delete".equals(STATE_FINISH_TASKDELETE)) {
						Log.e("WP", "删除完成");
						for (AppInfo app : apps) {
							if (app.getAppUrl().equals(STATE_FINISH_URL)) {
								// 已删除
								app.setState(215);
								break;
							}
						}
						Toast finishToast = Toast.makeText(GetChanceActivity.this, "删除完成!", Toast.LENGTH_SHORT);
						finishToast.show();
					}

					if (lv != null && lv.getChildCount() > 0) {
						for (int i = 0; i < lv.getChildCount(); i++) {
							TaskHolder holder = (TaskHolder) lv.getChildAt(i).getTag();

							if (holder.info.getAppUrl().equals(STATE_FINISH_URL)) {
								/**
								 * 隐藏rlProgress：里面显示下载进度、等待框
								 */
								holder.rlProgress.setVisibility(View.GONE);
								/**
								 * 1:ctgames_task_item_downloading_stop 为暂停
								 */
								holder.ivStop.setVisibility(View.GONE);
								/**
								 * 2:ctgames_task_item_downloading_continue 为继续
								 */
								holder.ivContinue.setVisibility(View.GONE);
								/**
								 * 3：隐藏下载状态
								 */
								holder.tvDownloadState.setVisibility(View.GONE);

								/**
								 * 4:显示立即下载按钮
								 */
								holder.btdown.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
					// Only a real completion refreshes the award, so the header's chances and
					// traffic reflect the newly earned lottery.
					if (!"delete".equals(STATE_FINISH_TASKDELETE)) {
						Toast finishToast = Toast.makeText(GetChanceActivity.this, "转换成功!", Toast.LENGTH_SHORT);
						finishToast.show();
						updateAward();
					}
					break;

				// 成功接受响应，开始下载
				case 214:
					// The adapter is refreshed before the row is patched, so the manual visibility
					// changes below apply to the row's current bound state.
					Log.e("WP", "STATE_CTASK_START_TO_DOWNLOAD 重新下载");
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					String STATE_CTASK_START_TO_DOWNLOAD_URL = downloadIntent.getStringExtra("url");
					if (lv != null && lv.getChildCount() > 0) {
						for (int i = 0; i < lv.getChildCount(); i++) {
							TaskHolder holder = (TaskHolder) lv.getChildAt(i).getTag();
							if (holder.info.getAppUrl().equals(STATE_CTASK_START_TO_DOWNLOAD_URL)) {
								Log.e("WP", "初始化！！");
								/**
								 * 1：ivContinue:设置可以点击
								 */
								if (!holder.ivContinue.isEnabled()) {
									holder.ivContinue.setEnabled(true);
									Log.e("WP", "可以点击了");
								}

								/**
								 * 2：rlProgress:显示下载进度、等待图片
								 */
								holder.rlProgress.setVisibility(View.VISIBLE);

								/**
								 * 3:隐藏ivContinue(▶)
								 */
								holder.ivContinue.setVisibility(View.GONE);
								/**
								 * 4:ctgames_task_item_downloading_stop 为暂停
								 */
								holder.ivStop.setVisibility(View.VISIBLE);

								/**
								 * 5：设置暂停键可以点击
								 */
								if (!holder.ivStop.isEnabled()) {
									Log.e("WP", "继续后暂停可以点击了");
									holder.ivStop.setEnabled(true);
								}

								/**
								 * 6：显示下载状态：下载中
								 */
								Log.e("WP", "name3 : " + holder.tvDownloadState.getText().toString());
								holder.tvDownloadState.setText("下载中");
								holder.tvDownloadState.setVisibility(View.VISIBLE);
								break;
							}
						}
					}

					break;

				// 重试中
				case 216:
					String STATE_INIT_URL = downloadIntent.getStringExtra("url");
					if (lv != null && lv.getChildCount() > 0) {
						for (int i = 0; i < lv.getChildCount(); i++) {
							TaskHolder holder = (TaskHolder) lv.getChildAt(i).getTag();
							if (holder.info.getAppUrl().equals(STATE_INIT_URL)) {
								Log.e("WP", "btnOptions  " + holder.ivContinue.isEnabled());
								/**
								 * 1:可以点击时设为不可点击
								 * 2:只有等到开始下载后，才设置可以被点击
								 */
								if (holder.ivContinue.isEnabled()) {
									holder.ivContinue.setEnabled(false);
									/***
									 * 3:显示重新试中
									 */
									holder.tvDownloadState.setText("重试中");
									Log.e("WP", "wwwwwppp不能被点击");
								}
								break;
							}
						}
					}

					break;

				default:
					break;
				}
			}

			if (downloadIntent != null && downloadIntent.getAction().equals("com.jaldelio.ctgames.service.wifiopenreceiver")) {
				Log.e("WP", "iiiiiii");
				// Every app, not just visible ones, is reset to state 3 with rate -1, and the
				// adapter redraws the rows from that data.
				for (AppInfo app : apps) {
					app.setState(3);
					app.setRate(-1);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onCreate so the receiver does not outlive the
		// activity.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

}
