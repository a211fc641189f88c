/*
 * Runs a prize-wheel screen. It loads the prize list, the user's draw and bean counts, a marquee
 * line and recent winners through GetDataTask requests, and every reply comes back through
 * AddData, which switches on the numeric request type. The prize-list reply (22) rebuilds
 * prizeIdList and then requests user info (14), which sets isUserInfoInited and so unlocks
 * spinning. A wheel tap starts RotateThread and sends the draw request (23) at once; the thread
 * animates through handler messages until AddData sets hitPrizeIndex and done, then makes a final
 * lap and posts the end message that fills and shows the result dialog. The rotatable flag blocks
 * a new spin or a chest visit until that dialog is dismissed, and a separate ticker thread cycles
 * winner lines every four seconds until onDestroy.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AwardAdapter;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogBigWheel;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.SocialShareUtils;
import com.jaldelio.lucky_draw.viewdef.AlwaysMarqueeTextView;
import com.jaldelio.lucky_draw.viewdef.DynamicImage;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;
import com.jaldelio.lucky_draw.viewdef.LotteryView;
import com.jaldelio.lucky_draw.viewdef.RotateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, data callback and rotate listener, so every button, server reply
 * and spin end is handled by this one instance.
 */
@SuppressLint("NewApi")
public class BigWheelActivity extends BaseActivity implements RotateListener,
		View.OnClickListener, GetDataCallback {

	/**
	 * Lets the anonymous listeners and runnables below reach the activity as a Context.
	 */
	private Context context = this;

	private ImageView wheelImage;// 转盘图片
	private DynamicImage arrowBtn;
	private ImageView arrow;
	private ImageView imBack;
	private TextView tvTitle;
	private ImageView bg;
	private TextView luckyBeansView;
	private TextView eCardView;
	/**
	 * Server prize ids in prize-list order. A prize's position here is its wheel slot, used both
	 * as the imagebgs frame and as the slot RotateThread stops on.
	 */
	private List<String> prizeIdList = new ArrayList<String>();// 所有奖品id的list

	private final static String TAG = BigWheelActivity.class.getSimpleName();

	/**
	 * Written by AddData and read by RotateThread on its own thread and by the end handler. It
	 * also stays as the starting slot of the next spin.
	 */
	private int hitPrizeIndex;// 抽中某个奖品的index
	private LinearLayout btnGetChance;// 获取机会按钮
	/**
	 * Holds the returnCode of whichever reply, of any type, was parsed last.
	 */
	private String returnCode;

	private LinearLayout btnGetTrai;// 获取流量按钮
	private LoadingDialog progressDialog;
	private DialogNormal dialogBox;
	private DialogBigWheel dialogBigWheel;
	private ImageView treasureBox;
	private AwardAdapter adapter;

	private TextView tv_prize_count;
	private TextView tv_luckypean_count;
	private AlwaysMarqueeTextView marqueeText;

	Dialog onOpenAppdialog;

	/**
	 * Created while the activity is constructed, so it runs on the main thread. RotateThread's
	 * frames and the end-of-spin signal reach the views only through it.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SPAN) {
				Log.e("zl", msg.arg1 + "");
				// arg1 is RotateThread's ever-growing step count. Taken mod 2 it alternates the
				// two blur frames, so step 15 shows run_wheel2.
				wheelImage.setImageResource(imageRunnings[msg.arg1
						% imageRunnings.length]);
				// An arg2 of 1 marks the last step: the still frame of slot arg1 mod 12 replaces
				// the blur, so step 27 shows pic4.
				if (msg.arg2 == 1) {
					wheelImage.setImageResource(imagebgs[msg.arg1
							% imagebgs.length]);
				}
			}

			if (msg.what == UPDATE_WINNER_INFO) {

			}

			// Sent by showEndRotate once RotateThread stops. It sets the hit slot's still frame
			// and picks one of three dialog layouts.
			if (msg.what == LotteryView.LOTTERYVIEW_END_ROTATE) {
				wheelImage.setImageResource(imagebgs[hitPrizeIndex]);

				// Set by AddData when the draw returned a prize id missing from prizeIdList. The
				// wheel then stopped on slot 0, and the dialog asks for a client update instead of
				// showing a result.
				if (needUpdate) {// 更新客户端
					dialogBigWheel.dialog.cancel();
					dialogBigWheel.big_wheel_button_prize_info
							.setVisibility(View.GONE);
					dialogBigWheel.dialog_tv_hit_prize_hint
							.setVisibility(View.VISIBLE);
					dialogBigWheel.dialog_btn_share_pressure
							.setVisibility(View.GONE);
					dialogBigWheel.dialog_btn_one_more_chance
							.setVisibility(View.GONE);
					dialogBigWheel.dialog_image_prize_happy_title
							.setVisibility(View.GONE);
					dialogBigWheel.dialog_tv_hit_prize_hint
							.setText("奖品信息有更新,请更新客户端！");
				} else {
					// Slot 0 is treated as no prize. Timeouts, error codes and parse failures of
					// the draw and unknown prize ids all force hitPrizeIndex to 0, so those spins
					// land here.
					if (hitPrizeIndex != 0) {// 中大奖了
						setLuckyPeanCount(luckypean_count);
						dialogBigWheel.dialog.cancel();
						dialogBigWheel.dialog_btn_update.setVisibility(View.GONE);
						dialogBigWheel.big_wheel_button_prize_info
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_btn_share_pressure
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_btn_one_more_chance
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_image_prize_happy_title
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint.setText("尊敬的用户恭喜您");
						dialogBigWheel.big_wheel_button_prize_info
								.setText(hitPrizeText);
					} else {

						dialogBigWheel.dialog.cancel();
						dialogBigWheel.dialog_btn_update
								.setVisibility(View.GONE);
						dialogBigWheel.big_wheel_button_prize_info
								.setVisibility(View.GONE);
						dialogBigWheel.dialog_tv_hit_prize_hint
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_btn_share_pressure
								.setVisibility(View.GONE);
						dialogBigWheel.dialog_btn_one_more_chance
								.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_image_prize_happy_title
								.setVisibility(View.GONE);
						// returnCode is that of the last parsed reply. "002" selects the
						// out-of-chances text instead of the no-win text.
						if ("002".equals(returnCode)) {
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setText("您的抽奖机会不足");
						} else
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setText("很遗憾，您没有中奖");
					}
					// AddData stored the new counts when the draw reply came, but they are shown
					// only here, so the numbers change when the wheel stops, not when the reply
					// arrives.
					setPrizeCount(prize_count);
					setLuckyPeanCount(luckypean_count);
				}

				// Shown in every branch. Closing it is what sets rotatable back to true, through
				// the dismiss listener set in onCreate.
				dialogBigWheel.dialog.show();
				arrowBtn.stopRotation();
			}
		};
	};

	private RotateThread rotateThread;

	/**
	 * One still frame per wheel slot, twelve in all. hitPrizeIndex indexes this array directly and
	 * RotateThread stops on i mod 12, so a slot must be below 12.
	 */
	private int imagebgs[] = { R.drawable.pic1, R.drawable.pic2,
			R.drawable.pic3, R.drawable.pic4, R.drawable.pic5, R.drawable.pic6,
			R.drawable.pic7, R.drawable.pic8, R.drawable.pic9, R.drawable.pic10,
			R.drawable.pic11, R.drawable.pic12, };
	private int imageRunnings[] = { R.drawable.run_wheel1, R.drawable.run_wheel2 };
	/**
	 * Makes the pre-draw listener call setDimens on its first pass only.
	 */
	private boolean hasMeasured = false;

	// 抽奖相关

	private float prize_count;
	private String hitPrizeText = "";
	private int luckypean_count;
	/**
	 * Copied from ConfigUtils when the prize list loads, and sent with every draw and chest
	 * request.
	 */
	private String lottery_version;
	/**
	 * False until the user-info reply (14) is handled. Both draw entry points return silently
	 * until then.
	 */
	private boolean isUserInfoInited = false;
	private String lottery_version_temp = null;
	private boolean needUpdate = false;
	private static int bgHeight = 0;

	private final static int SPAN = 100;
	private final static int UPDATE_WINNER_INFO = 101;

	/**
	 * Cleared by RotateThread when it starts and set by AddData once the draw reply, or its
	 * failure, is handled. It tells the thread to begin its final lap.
	 */
	private boolean done;
	private int index;
	private int usedLottery;
	String recommendTemplate = "";
	private String winningSlogan;

	/**
	 * False from the start of a spin until the result dialog is dismissed or "continue" is tapped.
	 * It gates spins and the chest button.
	 */
	private boolean rotatable = true;
	/**
	 * Cleared only in onDestroy, which ends any RotateThread at its next loop check.
	 */
	private boolean isRun = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_big_wheel);

		tvTitle = (TextView) findViewById(R.id.action_bar_title);
		imBack = (ImageView) findViewById(R.id.action_bar_button_back);

		tvTitle.setText("流量大转盘");
		imBack.setVisibility(View.VISIBLE);
		imBack.setOnClickListener(this);

		ImageView getchance = (ImageView) findViewById(R.id.action_bar_getchance);
		getchance.setVisibility(View.VISIBLE);

		// 获取控件的宽高
		final FrameLayout layout = (FrameLayout) findViewById(R.id.wheel_award);
		ViewTreeObserver vto = layout.getViewTreeObserver();

		// 初始化view
		wheelImage = (ImageView) findViewById(R.id.wheel_image);
		bg = (ImageView) findViewById(R.id.big_wheel_background);
		arrowBtn = (DynamicImage) findViewById(R.id.arrowBtn);
		arrow = (ImageView) findViewById(R.id.wheel_image_arrow);
		treasureBox = (ImageView) findViewById(R.id.img_treasure_box);
		luckyBeansView = (TextView) findViewById(R.id.luckyBeansView);
		eCardView = (TextView) findViewById(R.id.eCardView);
		btnGetChance = (LinearLayout) findViewById(R.id.btn_get_chance);
		btnGetTrai = (LinearLayout) findViewById(R.id.btn_get_trai);
		tv_prize_count = (TextView) findViewById(R.id.tv_prize_count);
		tv_luckypean_count = (TextView) findViewById(R.id.tv_luckypean_count);
		this.marqueeText = (AlwaysMarqueeTextView) findViewById(R.id.big_wheel_tv_traffic_left_hint);

		// Usually returns at once here because the background has no height yet. The pre-draw
		// listener below repeats the call after layout.
		setDimens();

		// 添加监听器
		arrowBtn.setOnClickListener(this);
		btnGetChance.setOnClickListener(this);
		btnGetTrai.setOnClickListener(this);
		treasureBox.setOnClickListener(this);

		// A single dialog serves every outcome, so each path sets the visibility of all its parts
		// before showing it.
		dialogBigWheel = new DialogBigWheel(context);
		dialogBigWheel.dialog_btn_gain_chance.setOnClickListener(this);
		dialogBigWheel.dialog_btn_share_pressure.setOnClickListener(this);
		dialogBigWheel.dialog_btn_one_more_chance.setOnClickListener(this);
		dialogBigWheel.dialog_btn_go_back.setOnClickListener(this);
		dialogBigWheel.dialog_btn_update.setOnClickListener(this);

		// Starts in the win layout. Later paths rewrite visibility and text before every show.
		dialogBigWheel.big_wheel_button_prize_info.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_tv_hit_prize_hint.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_btn_share_pressure.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_btn_one_more_chance.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_image_prize_happy_title
				.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_btn_share_pressure.setText("分享喜悦");
		dialogBigWheel.dialog_btn_one_more_chance.setText("继续抽奖");

		// Any close of the result dialog (a button, the back key or onStop) re-enables the wheel
		// button and unlocks the next spin.
		dialogBigWheel.dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!rotatable) {
							rotatable = true;
							arrowBtn.setImageResource(R.drawable.wheel_button);
						}

					}
				});

		// 初始化loading框
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}

		// Shows zero until the user-info reply fills in the real counts.
		setPrizeCount(0);

		setLuckyPeanCount(0);

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					setDimens();
					hasMeasured = true;
				}
				// Returning true lets the draw pass go on, since this listener only measures.
				return true;
			}
		});

		// Startup requests. The prize-list request chains the user-info request, so spinning
		// unlocks only after both replies.
		getMarqueeText();
		updateAward();
		getWinners();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reloads the prize list (which chains user info) and the winners each time the screen comes
	 * back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateAward();
		getWinners();
	}

	@Override
	public void onStop() {
		// Closes the result dialog while the screen is hidden.
		super.onStop();
		if (dialogBigWheel != null) {
			dialogBigWheel.dialog.dismiss();
		}
	}

	private void getMarqueeText() {
		JSONObject request = new JSONObject();
		JSONObject newData = new JSONObject();

		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("code", "marquee");
		request.put("userType", "android");
		request.put("data", newData);

		// Request type 38. AddData receives the same number and routes the reply to the marquee
		// case.
		GetDataTask task = new GetDataTask(this, 38);

		// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool lets this
		// request run alongside the others.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Both loop flags below are cleared so the wheel thread and the winner ticker exit at
		// their next check.
		hasMeasured = false;
		if (dialogBigWheel != null) {
			dialogBigWheel.dialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (rotateThread != null) {
			isRun = false;
			rotateThread = null;
		}
		isWinnerRun = false;
	}

	// 动态设置转盘和箭头大小
	private void setDimens() {
		if (bg == null || bg.getHeight() == 0)
			return;
		// Scales from a 480-unit background height. A 960-pixel background gives an arrow of 112
		// by 600 and a button 380 square.
		arrow.getLayoutParams().width = (int) (bg.getHeight() * 56 / 480f);
		arrow.getLayoutParams().height = (int) (bg.getHeight() * 300 / 480f);
		arrowBtn.getLayoutParams().width = (int) (bg.getHeight() * 190 / 480f);
		arrowBtn.getLayoutParams().height = (int) (bg.getHeight() * 190 / 480f);
	}

	/**
	 * Asks for the user's draw and bean counts (reply 14). It is called only from the prize-list
	 * reply, so isUserInfoInited stays false until prizeIdList is filled.
	 */
	private void getNetUserInfoData() {

		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();

		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("update", "true");
		request.put("data", data);

		GetDataTask task = new GetDataTask(this, 14);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	/**
	 * 开始转动
	 */
	public void begin(float speed, int group, boolean isRoating) {

		// Makes a new thread for each spin, since a Thread object can be started only once.
		rotateThread = new RotateThread();
		Log.e("zl", rotateThread.getState() + "");
		if (!rotateThread.isAlive()) {
			rotateThread.start();
		}
	}

	/**
	 * Called from RotateThread. Views may only be changed on the UI thread, so the frame change
	 * goes through the handler.
	 */
	protected void changeWheelBg(int i, int isEnd) {
		Message msg = new Message();
		msg.what = SPAN;
		msg.arg1 = i;
		msg.arg2 = isEnd;
		handler.sendMessage(msg);
	}

	/**
	 * Called from RotateThread after the final lap. The end handler reads hitPrizeIndex itself.
	 */
	@Override
	public void showEndRotate(int type) {
		Message msg = new Message();
		msg.what = LotteryView.LOTTERYVIEW_END_ROTATE;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}

	private void checkAndStartToRoll() {

		if (!isUserInfoInited || !rotatable)
			return;
		// prize_count is a float, so any balance below one, such as 0.5, opens the decline dialog.
		if (prize_count < 1) {
			showChanceDeclineDialog();
		} else {
			// Locks the wheel first, so a second tap during the spin returns at the guard above.
			rotatable = false;
			needUpdate = false;
			arrowBtn.setImageResource(R.drawable.wheel_button_gray);
			// The wheel starts turning before the draw is requested, so the animation covers the
			// wait. RotateThread keeps spinning until AddData sets done.
			begin(Math.abs(30), 8, false);

			JSONObject request = new JSONObject();
			JSONObject data = new JSONObject();

			request.put("sessionId", ConfigUtils.getSessionId(context));
			request.put("versionId", CTGameConstans.getVersionCode(context));
			request.put("phone", ConfigUtils.getPhoneNumber(context));
			request.put("imsi", ConfigUtils.getIMSI(context));
			request.put("lottery_version", lottery_version);
			request.put("data", data);

			GetDataTask task = new GetDataTask(this, 23);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						request.toString());
			} else {
				task.execute(request.toString());
			}
		}
	}

	/**
	 * Reuses the result dialog in its out-of-chances layout. The gain-chance button gets a
	 * listener that opens GetChanceActivity, replacing the one set in onCreate, and rotatable is
	 * left unchanged.
	 */
	private void showChanceDeclineDialog() {
		dialogBigWheel.dialog_btn_update.setVisibility(View.GONE);
		dialogBigWheel.big_wheel_button_prize_info.setVisibility(View.GONE);
		dialogBigWheel.dialog_tv_hit_prize_hint.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_btn_share_pressure.setVisibility(View.GONE);
		dialogBigWheel.dialog_btn_one_more_chance.setVisibility(View.GONE);
		dialogBigWheel.dialog_image_prize_happy_title.setVisibility(View.GONE);
		dialogBigWheel.dialog_tv_hit_prize_hint.setText("很抱歉，您的抽奖机会不足");
		dialogBigWheel.dialog_btn_gain_chance.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_btn_gain_chance
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GetChanceActivity.class);
						startActivity(intent);
					}
				});
		dialogBigWheel.dialog.show();
	}

	/**
	 * Needs at least 10 chances, against one for a spin. Unlike a spin it leaves rotatable set,
	 * and the progress dialog covers the wait until reply 37 dismisses it.
	 */
	private void checkAndStartToOpenBox() {

		if (!isUserInfoInited || !rotatable)
			return;
		if (prize_count < 10) {
			showChanceDeclineDialog();
		} else {
			arrowBtn.setImageResource(R.drawable.wheel_button_gray);
			JSONObject request = new JSONObject();
			JSONObject data = new JSONObject();

			request.put("sessionId", ConfigUtils.getSessionId(context));
			request.put("versionId", CTGameConstans.getVersionCode(context));
			request.put("phone", ConfigUtils.getPhoneNumber(context));
			request.put("imsi", ConfigUtils.getIMSI(context));
			request.put("lottery_version", lottery_version);
			request.put("data", data);

			GetDataTask task = new GetDataTask(this, 37);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						request.toString());
			} else {
				task.execute(request.toString());
			}
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Built for HomeActivity, but every case that starts it retargets it with setClass first.
		Intent intent = new Intent(this, HomeActivity.class);
		switch (v.getId()) {

		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.action_bar_button_task:
			Intent intent1 = new Intent(this, GetChanceActivity.class);
			startActivity(intent1);
			break;
		case R.id.action_bar_getchance:
			intent.setClass(BigWheelActivity.this, GetChanceActivity.class);
			startActivity(intent);
			break;

		case R.id.dialog_btn_share_pressure:
			Map<String, String> params = new HashMap<String, String>();
			params.put("text", recommendTemplate);
			params.put("address", "");
			SocialShareUtils.share(context, false, null, params, null, null);
			break;
		case R.id.dialog_btn_one_more_chance:
			dialogBigWheel.dialog.dismiss();
			if (!rotatable) {
				rotatable = true;
				arrowBtn.setImageResource(R.drawable.wheel_button);
			}

			// This local Handler hides the field of the same name. After one second
			// checkAndStartToRoll runs and checks the chances again, so an empty balance shows the
			// decline dialog instead of a spin.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					checkAndStartToRoll();
				}
			}, 1000);
			break;

		// Reloads the prize list, which in turn reloads the user info.
		case R.id.dialog_btn_update:
			dialogBigWheel.dialog.dismiss();
			updateAward();
			break;
		case R.id.dialog_btn_go_back:
			dialogBigWheel.dialog.dismiss();

			break;
		case R.id.dialog_btn_query:
			onOpenAppdialog.dismiss();

			break;

		case R.id.dialog_btn_sure:
			dialogBox.dialog.dismiss();
			break;

		case R.id.dialog_btn_cancel:
			dialogBox.dialog.dismiss();
			checkAndStartToOpenBox();
			break;
		case R.id.btn_get_chance:
			intent.setClass(this, GetChanceActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_get_trai:
			intent.setClass(this, AppActivity.class);
			startActivity(intent);
			break;
		case R.id.img_treasure_box:
			// The chest screen is blocked while a spin is running.
			if (rotatable) {
				intent.setClass(this, ChestActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.arrowBtn:
			checkAndStartToRoll();
			break;

		default:
			break;
		}

	}

	/**
	 * Request type 22. Its reply rebuilds prizeIdList and then requests user info.
	 */
	private void updateAward() {
		if (!progressDialog.isShowing()) {
		}
		JSONObject request = new JSONObject();
		JSONObject newData = new JSONObject();

		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("data", newData);

		GetDataTask task = new GetDataTask(this, 22);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}

	}

	/**
	 * Request type 91. It is also sent after each draw reply and each time the ticker wraps to the
	 * first line.
	 */
	private void getWinners() {

		JSONObject request = new JSONObject();
		JSONObject newData = new JSONObject();

		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("data", newData);

		GetDataTask task = new GetDataTask(this, 91);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	/**
	 * The single entry point for every reply, where type is the code given to GetDataTask. A
	 * timeout arrives as a plain marker string instead of JSON.
	 */
	@Override
	public void AddData(String reply, int type) {
		if ("REQUEST_ERROR_TIMEOUT".equals(reply)) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// For a draw, a timeout counts as no prize, so the spinning wheel ends on slot 0.
			if (type == 23) {
				hitPrizeIndex = 0;
				if (!done)
					done = true;
			}
			Toast.makeText(context, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {

				// A reply that isn't JSON, or that lacks a field used below, throws and falls into
				// the catch branch.
				JSONObject result = JSONObject.parseObject(reply);
				returnCode = result.getString("returnCode");
				if (result.getString("returnCode").equals("000")) { // 返回正常

					JSONObject content = result.getJSONObject("data");

					switch (type) {

					case 23:
						int index = content.getIntValue("index");
						String prizeId = content.getString("prizeId");
						String text = content.getString("prizeName");
						// Maps the server prize id to a wheel slot. With prizeIdList ["a","b","c"]
						// and prizeId "c" the slot is 2, and the wheel stops on pic3.
						hitPrizeIndex = prizeIdList.indexOf(prizeId);
						Log.e(TAG, "prizeIdList.size:" + prizeIdList.size());
						if (hitPrizeIndex == -1) {
							hitPrizeIndex = 0;
							needUpdate = true;
						} else {
							hitPrizeText = content.getString("winningSlogan");
							recommendTemplate = content
									.getString("recommendTemplate");
							System.err.println(recommendTemplate);
							// New counts are only stored here. The end handler shows them when the
							// wheel stops.
							prize_count = content.getFloatValue("lottery");
							luckypean_count = content
									.getIntValue("luckyBeans");
							content.getIntValue("usedLuckyBeans");
							winningSlogan = content.getString("winningSlogan");
						}
						// Lets RotateThread start its final lap. Every failure branch below sets
						// it too for a failed draw, so the spin always ends.
						if (!done)
							done = true;
						getWinners();
						break;
					case 22:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Taken from ConfigUtils at this point, and later sent with each draw and
						// chest request.
						lottery_version = ConfigUtils.getLotteryVersion(context);
						JSONArray jsonArray = content.getJSONArray("prizeList");
						int length = jsonArray.size();
						String[] prizeIds = new String[length];
						String[] prizeCodes = new String[length];
						String[] prizePicUrls = new String[length];
						String[] prizeNames = new String[length];
						int[] indexes = new int[length];
						// Cleared and refilled so the slot order always follows the latest list.
						prizeIdList.clear();
						for (int i = 0; i < length; i++) {
							prizeIds[i] = jsonArray.getJSONObject(i).getString(
									"prizeId");
							prizeCodes[i] = jsonArray.getJSONObject(i)
									.getString("prizeCode");
							prizePicUrls[i] = jsonArray.getJSONObject(i)
									.getString("prizePicUrl");
							indexes[i] = jsonArray.getJSONObject(i)
									.getIntValue("index");
							prizeNames[i] = jsonArray.getJSONObject(i)
									.getString("prizeName");
							prizeIdList.add(prizeIds[i]);
						}

						getNetUserInfoData();
						break;
					case 14:

						prize_count = content.getFloatValue("lottery");
						luckypean_count = content.getIntValue("luckyBeans");
						setPrizeCount(prize_count);
						setLuckyPeanCount(luckypean_count);
						// From here on, the wheel button and the chest confirm can start requests.
						isUserInfoInited = true;

						break;
					case 38:
						String marquee = content.getString("content");
						marqueeText.setText(marquee);
						break;
					case 91:
						JSONObject winnerInfos = result.getJSONObject("data");
						setWinnerView(winnerInfos);
						break;
					case 37:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						arrowBtn.setImageResource(R.drawable.wheel_button);
						// The flag is read from the top level of the reply, not from data. If it
						// is absent, unboxing the null Boolean throws and the catch branch shows
						// the retry toast.
						Boolean isPrizeUpdate = result
								.getBoolean("isPrizesNeedUpdate");

						if (isPrizeUpdate) {
							dialogBigWheel.dialog.cancel();
							dialogBigWheel.big_wheel_button_prize_info
									.setVisibility(View.GONE);
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setVisibility(View.VISIBLE);
							dialogBigWheel.dialog_btn_share_pressure
									.setVisibility(View.GONE);
							dialogBigWheel.dialog_btn_one_more_chance
									.setVisibility(View.GONE);
							dialogBigWheel.dialog_image_prize_happy_title
									.setVisibility(View.GONE);
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setText("奖品信息有更新,请更新客户端！");
							dialogBigWheel.dialog.show();
						} else {
							// A chest win uses the win layout but hides "continue", so the user
							// has no direct path back to the wheel.
							hitPrizeText = content.getString("winningSlogan");
							recommendTemplate = content
									.getString("recommendTemplate");
							prize_count = content.getFloatValue("lottery");
							luckypean_count = content
									.getIntValue("luckyBeans");
							winningSlogan = content.getString("winningSlogan");

							setLuckyPeanCount(luckypean_count);
							setPrizeCount(prize_count);
							setLuckyPeanCount(luckypean_count);
							dialogBigWheel.dialog.cancel();
							dialogBigWheel.dialog_btn_update
									.setVisibility(View.GONE);
							dialogBigWheel.big_wheel_button_prize_info
									.setVisibility(View.VISIBLE);
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setVisibility(View.VISIBLE);
							dialogBigWheel.dialog_btn_share_pressure
									.setVisibility(View.VISIBLE);
							dialogBigWheel.dialog_btn_one_more_chance
									.setVisibility(View.GONE);
							dialogBigWheel.dialog_image_prize_happy_title
									.setVisibility(View.VISIBLE);
							dialogBigWheel.dialog_tv_hit_prize_hint
									.setText("尊敬的用户恭喜您");
							dialogBigWheel.big_wheel_button_prize_info
									.setText(hitPrizeText);
							dialogBigWheel.dialog.show();
						}
						break;
					default:
						break;
					}
				} else if (result.getString("returnCode").equals("001")) {
					if (type == 23) {
						hitPrizeIndex = 0;
						if (!done)
							done = true;
					}
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				} else if (result.getString("returnCode").equals("002")) {
					if (type == 23) {
						hitPrizeIndex = 0;
						if (!done)
							done = true;
					}
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					arrowBtn.setImageResource(R.drawable.wheel_button);
					if (type == 23) {
						hitPrizeIndex = 0;
						if (!done)
							done = true;
					}
					Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				arrowBtn.setImageResource(R.drawable.wheel_button);
				if (type == 23) {
					hitPrizeIndex = 0;
					if (!done)
						done = true;
				}
				e.printStackTrace();
				Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void setPrizeCount(float count) {
		if (count < 0)
			count = 0;
		String str = " " + count + "次";

		// Removes the decimal from whole counts: 3.0 gives " 3.0次", then " 3次", and the span from
		// index 1 to length−1 covers just "3". A count of 2.5 stays " 2.5次".
		str = str.replace(".0", "");
		Spannable span = new SpannableString(str);
		span.setSpan(new RelativeSizeSpan(1.6f), 1, str.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new ForegroundColorSpan(
						getResources().getColor(R.color.new_text_orange_color)),
				1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_prize_count.setText(span);
	}

	public void setLuckyPeanCount(int count) {
		if (count < 0)
			count = 0;
		String str = count + "个";
		Spannable span = new SpannableString(str);
		// The span covers the digits but not the unit: 25 gives "25个", and indexes 0 to 2 cover
		// "25".
		span.setSpan(new RelativeSizeSpan(1.6f), 0, str.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new ForegroundColorSpan(
						getResources().getColor(R.color.new_text_orange_color)),
				0, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_luckypean_count.setText(span);
	}

	/**
	 * Each step moves i one slot forward and posts a frame. Once done is set, j counts the steps
	 * of the final lap, and the loop stops only after at least 12 such steps, on a step where i
	 * mod 12 equals hitPrizeIndex. For example, with the result first seen at i=6 and
	 * hitPrizeIndex 3, j reaches 12 at i=17 (slot 5), so the wheel runs on to i=27 (slot 3, j=22)
	 * and stops.
	 */
	class RotateThread extends Thread {
		public void run() {
			// Starts from the previous hit slot, so the wheel carries on from where it last
			// stopped.
			int i = hitPrizeIndex;
			int j = 0;
			// Clears the flag left set by the previous spin.
			done = false;
			while (isRun) {
				try {
					// Steps take 200 ms while waiting, and 10 ms longer for each step of the final
					// lap, so the wheel slows before it stops.
					Thread.sleep(200 + (j * 10));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				changeWheelBg(i, 0);
				// 结果返回后再转满一圈，停在抽中的奖品上
				if (done) {
					j++;
					if (j >= imagebgs.length
							&& hitPrizeIndex == i % imagebgs.length) {
						changeWheelBg(i, 1);
						try {
							// Holds the still frame for half a second before the result dialog
							// appears.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						showEndRotate(hitPrizeIndex);
						return;
					}
				}
			}

		}
	}

	/**
	 * Pairs only as many lines as the shorter of the two arrays has. Each pair is inserted at the
	 * front, so the eCard line gets an even position and the lucky-bean line the odd one after it.
	 */
	public void setWinnerView(JSONObject winnerInfos) {
		JSONArray luckyBeanInfos = winnerInfos.getJSONArray("luckyBeans");
		JSONArray eCardInfos = winnerInfos.getJSONArray("eCard");
		final int winnerSize;
		if (luckyBeanInfos.size() > eCardInfos.size()) {
			winnerSize = eCardInfos.size();
		} else {
			winnerSize = luckyBeanInfos.size();
		}
		for (int i = 0; i < winnerSize; i++) {
			JSONObject luckyBeanInfo = luckyBeanInfos.getJSONObject(i);
			JSONObject eCardInfo = eCardInfos.getJSONObject(i);
			// With two pairs, positions 0 to 3 hold eCard0, beans0, eCard1 and beans1. A later
			// call inserts its pairs at 0 to 3 again, which pushes the earlier lines to 4 to 7.
			winnerList.add(i * 2, eCardInfo.getString("phone") + " 抽中了 "
					+ eCardInfo.getString("prizeName"));
			winnerList.add(i * 2 + 1,
					luckyBeanInfo.getString("phone") + " 抽中了 "
							+ luckyBeanInfo.getString("prizeName"));
		}
		// The ticker thread is started only once, when there are lines to show. Later calls only
		// add lines to winnerList.
		if (!hasInitWinner && winnerSize > 0) {
			updateWinnerUI();
			hasInitWinner = true;
		}
	}

	/**
	 * Called on the ticker thread. The value is read later by updateWinnerInfo on the main thread.
	 */
	public void updateWinnerIndex(int i) {
		winnerIndex = i;
	}

	private int winnerIndex = 0;
	private boolean hasInitWinner = false;
	/**
	 * volatile, so the ticker thread sees the clear made by onDestroy on the main thread.
	 */
	private volatile boolean isWinnerRun = true;
	private List<String> winnerList = new ArrayList<String>();
	/**
	 * Created on the main thread, so updateWinnerInfo runs where the views may be changed.
	 */
	Handler winnerHandler = new Handler();

	public void updateWinnerUI() {
		Thread thread = new Thread(new updateWinnerThread());
		thread.start();
	}

	/**
	 * Shows the pair that starts at winnerIndex: the eCard line first, then the lucky-bean line.
	 */
	Runnable updateWinnerInfo = new Runnable() {

		@Override
		public void run() {

			eCardView.setText(winnerList.get(winnerIndex));
			luckyBeansView.setText(winnerList.get(winnerIndex + 1));

		}
	};

	/**
	 * Every 4 s, shows the pair starting at index i and then advances by two lines. When i reaches
	 * the list size, it wraps to 0 and fetches winners again. It ends once onDestroy has run.
	 */
	class updateWinnerThread implements Runnable {

		/**
		 * Milliseconds between two lines pairs.
		 */
		long time = 4000;
		/**
		 * Index of the next pair's first line in winnerList.
		 */
		int i = 0;

		@Override
		public void run() {

			while (isWinnerRun) {
				updateWinnerIndex(i);
				try {
					Thread.sleep(time);
					winnerHandler.post(updateWinnerInfo);
					i = i + 2;
					// Lines are only ever added in pairs, so the list size stays even and i,
					// stepping by two from 0, meets it exactly.
					if (i == winnerList.size()) {
						i = 0;
						getWinners();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads key "1" from the preferences file "onopenapp" and returns an empty string when it was
	 * never written.
	 */
	public String GetIsOne(Context context) {
		SharedPreferences pref = context.getSharedPreferences("onopenapp",
				Context.MODE_APPEND);
		String isoner = pref.getString("1", "");
		return isoner;
	}

	/**
	 * Stores the value under key "1" in "onopenapp". commit writes it before returning.
	 */
	public void SteIsOner(Context context, String number) {
		SharedPreferences pref = context.getSharedPreferences("onopenapp",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("1", number);
		editor.commit();
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}
}
