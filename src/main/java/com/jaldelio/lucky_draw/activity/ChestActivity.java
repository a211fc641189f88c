/*
 * Runs the lucky-chest screen from two GetDataTask calls that share AddData, told apart by the
 * request code. In onCreate, flag 14 loads the chance count and sets isUserInfoInited. A chest tap
 * then checks the count locally and sends flag 37. The single DialogBigWheel is reconfigured
 * before each showing to act as a prize, an update or an out-of-chances dialog. The
 * one-more-chance button stays hidden the whole time.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogBigWheel;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.SocialShareUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 幸运宝箱: the chance count comes from flag 14; opening the chest (flag 37) needs at least 10 chances
 * and its prize is shown in DialogBigWheel.
 */
@SuppressLint("NewApi")
public class ChestActivity extends BaseActivity implements GetDataCallback, View.OnClickListener {

	private TextView tvPrizeCount;
	private DialogBigWheel dialogBigWheel;
	private LoadingDialog progressDialog;
	/**
	 * False until the flag 14 reply succeeds. Until then, chest taps are ignored, because
	 * prize_count is not yet known.
	 */
	private boolean isUserInfoInited = false;
	/**
	 * The chance count from the server's "lottery" field. It is a float, so fractional counts are
	 * possible.
	 */
	private float prize_count;
	/**
	 * Null until a successful chest opening supplies it. Sharing before then passes a null text.
	 */
	private String recommendTemplate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chest);
		((TextView) findViewById(R.id.action_bar_title)).setText("幸运宝箱");
		tvPrizeCount = (TextView) findViewById(R.id.chest_tv_prize_count);
		findViewById(R.id.action_bar_button_back).setOnClickListener(this);
		findViewById(R.id.chest_image).setOnClickListener(this);

		dialogBigWheel = new DialogBigWheel(this);
		// Every dialog button routes to this activity's onClick, which tells them apart by view
		// id.
		dialogBigWheel.dialog_btn_gain_chance.setOnClickListener(this);
		dialogBigWheel.dialog_btn_share_pressure.setOnClickListener(this);
		dialogBigWheel.dialog_btn_go_back.setOnClickListener(this);
		dialogBigWheel.dialog_btn_update.setOnClickListener(this);
		dialogBigWheel.dialog_btn_one_more_chance.setVisibility(View.GONE);
		dialogBigWheel.dialog_btn_share_pressure.setText("分享喜悦");

		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// Shows "0" at once, so the counter is never blank before the reply arrives.
		setPrizeCount(0);

		JSONObject request = new JSONObject();
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("update", "true");
		request.put("data", new JSONObject());
		// Flag 14 sends an empty versionId and "update"="true". Its reply fills in the chance
		// count.
		new GetDataTask(this, 14).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
	}

	private void setPrizeCount(float count) {
		// A whole value prints without decimals. For example, 12.0 shows "12" and 12.5 shows
		// "12.5".
		tvPrizeCount.setText("抽奖机会: " + (count == (int) count ? String.valueOf((int) count) : String.valueOf(count)) + "次");
	}

	private void openChest() {
		if (!isUserInfoInited)
			return;
		// Opening the box needs at least 10 chances.
		if (prize_count < 10) {
			showChanceDeclineDialog();
			return;
		}
		JSONObject request = new JSONObject();
		request.put("sessionId", ConfigUtils.getSessionId(this));
		// Unlike flag 14, opening the chest sends the real version code and the lottery version.
		request.put("versionId", CTGameConstans.getVersionCode(this));
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("lottery_version", ConfigUtils.getLotteryVersion(this));
		request.put("data", new JSONObject());
		new GetDataTask(this, 37).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		// The spinner stays up until AddData dismisses it for any reply, including a timeout.
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Reconfigures the shared dialog for "not enough chances". It hides the prize and update views
	 * and shows only the hint and the get-chances button.
	 */
	private void showChanceDeclineDialog() {
		dialogBigWheel.dialog_btn_update.setVisibility(View.GONE);
		dialogBigWheel.big_wheel_button_prize_info.setVisibility(View.GONE);
		dialogBigWheel.dialog_btn_share_pressure.setVisibility(View.GONE);
		dialogBigWheel.dialog_image_prize_happy_title.setVisibility(View.GONE);
		dialogBigWheel.dialog_tv_hit_prize_hint.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog_tv_hit_prize_hint.setText("很抱歉，您的抽奖机会不足");
		dialogBigWheel.dialog_btn_gain_chance.setVisibility(View.VISIBLE);
		dialogBigWheel.dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.chest_image:
			openChest();
			break;
		case R.id.dialog_btn_gain_chance:
			dialogBigWheel.dialog.dismiss();
			// Closes the dialog first, then opens GetChanceActivity to earn chances.
			startActivity(new Intent(this, GetChanceActivity.class));
			break;
		case R.id.dialog_btn_share_pressure:
			Map<String, String> params = new HashMap<String, String>();
			// Shares the text from the last successful opening. The address parameter is sent
			// empty.
			params.put("text", recommendTemplate);
			params.put("address", "");
			SocialShareUtils.share(this, false, null, params, null, null);
			break;
		case R.id.dialog_btn_go_back:
		// The update button only dismisses the dialog. Nothing else happens on this screen.
		case R.id.dialog_btn_update:
			dialogBigWheel.dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void AddData(String reply, int type) {
		// Dismissed first, so every outcome, including timeouts and parse errors, clears the
		// spinner.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(reply)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject result = JSONObject.parseObject(reply);
			String returnCode = result.getString("returnCode");
			// Only "000" replies reach the switch. A missing data object throws and shows the
			// failure toast.
			if ("000".equals(returnCode)) {
				JSONObject content = result.getJSONObject("data");
				switch (type) {
				case 14:
					prize_count = content.getFloatValue("lottery");
					setPrizeCount(prize_count);
					// Set only after the count is displayed, so the first chest tap compares
					// against the server's value.
					isUserInfoInited = true;
					break;
				case 37:
					// Hidden in both outcomes, because an earlier out-of-chances dialog may have
					// left it visible.
					dialogBigWheel.dialog_btn_gain_chance.setVisibility(View.GONE);
					// This flag is read from the top-level response, not from data.
					if (result.getBooleanValue("isPrizesNeedUpdate")) {
						dialogBigWheel.big_wheel_button_prize_info.setVisibility(View.GONE);
						dialogBigWheel.dialog_btn_share_pressure.setVisibility(View.GONE);
						dialogBigWheel.dialog_image_prize_happy_title.setVisibility(View.GONE);
						dialogBigWheel.dialog_btn_update.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint.setText("奖品信息有更新,请更新客户端！");
					} else {
						// The reply carries the share text, the remaining chances and the prize
						// slogan shown on the prize button.
						recommendTemplate = content.getString("recommendTemplate");
						prize_count = content.getFloatValue("lottery");
						setPrizeCount(prize_count);
						dialogBigWheel.dialog_btn_update.setVisibility(View.GONE);
						dialogBigWheel.big_wheel_button_prize_info.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_btn_share_pressure.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_image_prize_happy_title.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint.setVisibility(View.VISIBLE);
						dialogBigWheel.dialog_tv_hit_prize_hint.setText("尊敬的用户恭喜您");
						dialogBigWheel.big_wheel_button_prize_info.setText(content.getString("winningSlogan"));
					}
					// The same dialog object shows either the update notice or the prize,
					// depending on which views were made visible above.
					dialogBigWheel.dialog.show();
					break;
				default:
					break;
				}
			} else if ("001".equals(returnCode)) {
				// Return code "001" opens WelcomeActivity and leaves this screen open.
				startActivity(new Intent(this, WelcomeActivity.class));
			} else if ("002".equals(returnCode)) {
				// Return code "002" shows the same out-of-chances dialog as the local check in
				// openChest.
				showChanceDeclineDialog();
			} else {
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		// Returns null; this screen supplies no Handler to the GetDataTask callback.
		return null;
	}
}
