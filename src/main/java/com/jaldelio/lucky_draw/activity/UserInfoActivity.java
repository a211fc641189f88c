/*
 * Shows the signed-in user's account summary: phone number, plan, credit, four remaining-traffic
 * balances, bean count and draw chances. onCreate binds the views and then getUserInfo sends one
 * request on a background GetDataTask tagged with flag 14. The task reports back through AddData,
 * which checks the return code and passes the data object to initData to fill the views. A "001"
 * code opens WelcomeActivity and every other failure ends in a toast. The clickable rows lead to
 * HomeActivity, GetChanceActivity or RewardFlowActivity through onClick.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;

public class UserInfoActivity extends Activity implements GetDataCallback,
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	private TextView userinfoPhone;
	private TextView userinfoPackage;
	private TextView userinfoCost;
	private TextView userinfoValmetec;
	private TextView userinfoCountryleft;
	private TextView userinfoCountryGetmorechance;
	private TextView userinfoLocalleft;
	private TextView userinfoLocalGetmorechance;
	private TextView userinfoBeans;
	private TextView userinfoRedeem;
	private TextView userinfoOpportunity;
	private TextView userinfoWheel;
	private Context context;

	private TextView userinfoProvincialleft;
	private TextView userinfoIdleleft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// context is assigned first because getUserInfo reads it through ConfigUtils. findViews
		// must run before the title and listeners are set, and getUserInfo runs last so every
		// field is bound before a response can reach initData.
		context = this;
		findViews();
		title.setText("个人信息");
		initListener();
		getUserInfo();
	}

	/**
	 * The lint suppression covers executeOnExecutor, which the SDK check below limits to Honeycomb
	 * and later.
	 */
	@SuppressLint("NewApi")
	private void getUserInfo() {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("update", "true");
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("data", data);
		// Flag 14 comes back as the flag argument of AddData, where case 14 routes the response to
		// initData.
		GetDataTask task = new GetDataTask(this, 14);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor lets this request run alongside other tasks; older releases fall back to
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	/**
	 * Every clickable row shares this activity as its listener, and onClick tells them apart by
	 * view id.
	 */
	private void initListener() {
		back.setOnClickListener(this);
		userinfoValmetec.setOnClickListener(this);
		userinfoLocalGetmorechance.setOnClickListener(this);
		userinfoCountryGetmorechance.setOnClickListener(this);
		userinfoRedeem.setOnClickListener(this);
		userinfoValmetec.setOnClickListener(this);
		userinfoWheel.setOnClickListener(this);
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.action_bar_title);
		back = (ImageView) findViewById(R.id.action_bar_button_back);
		userinfoPhone = (TextView) findViewById(R.id.userinfo_phone);
		userinfoPackage = (TextView) findViewById(R.id.userinfo_package);
		userinfoCost = (TextView) findViewById(R.id.userinfo_cost);
		userinfoValmetec = (TextView) findViewById(R.id.userinfo_valmetec);
		userinfoCountryleft = (TextView) findViewById(R.id.userinfo_countryleft);
		userinfoCountryGetmorechance = (TextView) findViewById(R.id.userinfo_country_getmorechance);
		userinfoLocalleft = (TextView) findViewById(R.id.userinfo_localleft);
		userinfoLocalGetmorechance = (TextView) findViewById(R.id.userinfo_local_getmorechance);
		userinfoBeans = (TextView) findViewById(R.id.userinfo_beans);
		userinfoRedeem = (TextView) findViewById(R.id.userinfo_redeem);
		userinfoOpportunity = (TextView) findViewById(R.id.userinfo_opportunity);
		userinfoWheel = (TextView) findViewById(R.id.userinfo_wheel);

		userinfoProvincialleft = (TextView) findViewById(R.id.userinfo_provincialleft);
		userinfoIdleleft = (TextView) findViewById(R.id.userinfo_idleleft);

		back.setVisibility(View.VISIBLE);
	}

	/**
	 * result is the raw response text and flag is the tag given to GetDataTask. The
	 * REQUEST_ERROR_TIMEOUT literal is checked before parsing, so a timeout gets its own toast
	 * instead of a parse failure.
	 */
	@Override
	public void AddData(String result, int flag) {
		Log.e("userinfo", result);

		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(context, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject response = JSONObject.parseObject(result);
				// A response without returnCode makes getString return null, so equals throws and
				// control falls to the catch with the generic failure toast; the same catch covers
				// any exception thrown inside initData.
				if (response.getString("returnCode").equals("000")) {
					JSONObject data = response.getJSONObject("data");
					switch (flag) {
					case 14:
						initData(data);
						break;

					default:
						break;
					}
				} else if (response.getString("returnCode").equals("001")) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "获取数据失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * The four traffic balances default to "0" when absent, then pass through both StorageUtils
	 * formatters before display.
	 */
	private void initData(JSONObject data) {
		float prizeCount = data.getFloatValue("lottery");
		int luckyPeanCount = data.getIntValue("luckyBeans");
		String localLeft = data.getString("localAvailable") == null ? "0"
				: data.getString("localAvailable");
		String nationLeft = data.getString("nationAvailable") == null ? "0"
				: data.getString("nationAvailable");

		String provincial = data.getString("provincialAvailable") == null ? "0"
				: data.getString("provincialAvailable");
		String idle = data.getString("idleAvailable") == null ? "0" : data
				.getString("idleAvailable");

		// The spans below leave the last two characters of each formatted balance unstyled.
		localLeft = StorageUtils.getSizeFormatted(StorageUtils.getTrafficFormatted(localLeft));
		nationLeft = StorageUtils.getSizeFormatted(StorageUtils.getTrafficFormatted(nationLeft));

		provincial = StorageUtils.getSizeFormatted(StorageUtils.getTrafficFormatted(provincial));
		idle = StorageUtils.getSizeFormatted(StorageUtils.getTrafficFormatted(idle));

		ConfigUtils.getPhoneNumber(context);
		String cost = data.getString("credit");
		String packageName = data.getString("planInfo");
		// Example: credit "12.5" parses, so the text becomes "12.5元". Credit that fails to parse
		// is shown as it is, without the suffix.
		String costinfo = cost + "元";
		try {
			// only numeric credit gets the currency suffix
			Float.parseFloat(cost);
		} catch (Exception e) {
			costinfo = cost;
		}
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
				costinfo);
		// The red colour and 1.3x size end at cost.length(). For "12.5元" they cover indices 0 to
		// 4, the digits only, and the suffix keeps normal styling; for non-numeric credit they
		// cover the whole text.
		spanBuilder.setSpan(new ForegroundColorSpan(
				this.getResources().getColor(
						R.color.new_text_red_color)), 0, cost
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new RelativeSizeSpan(1.3f), 0, cost
		.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		userinfoCost.setText(spanBuilder);

		spanBuilder = new SpannableStringBuilder(nationLeft);
		// The green and 1.8x spans cover all but the last "MB".length() characters: a formatted
		// value "350.00MB" (length 8) is styled from 0 to 6, so only the number is enlarged. The
		// local, provincial and idle balances below repeat this pattern.
		spanBuilder.setSpan(new ForegroundColorSpan(
				this.getResources().getColor(
						R.color.new_text_green_color)), 0, nationLeft
				.length()
				- "MB".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new RelativeSizeSpan(1.8f), 0, nationLeft.length()
				- "MB".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userinfoCountryleft.setText(spanBuilder);

		spanBuilder = new SpannableStringBuilder(localLeft);
		spanBuilder.setSpan(new ForegroundColorSpan(
				this.getResources().getColor(
						R.color.new_text_green_color)), 0, localLeft
				.length()
				- "MB".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new RelativeSizeSpan(1.8f), 0, localLeft.length()
				- "MB".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userinfoLocalleft.setText(spanBuilder);

		// Both counts are shown by string concatenation, and prizeCount is a float, so a lottery
		// value of 3 shows as "3.0".
		userinfoBeans.setText("" + luckyPeanCount);
		userinfoOpportunity.setText("" + prizeCount);

		// 省内流量
		spanBuilder = new SpannableStringBuilder(provincial);
		spanBuilder.setSpan(new ForegroundColorSpan(
				this.getResources().getColor(
						R.color.new_text_green_color)), 0, provincial
				.length()
				- "MB".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new RelativeSizeSpan(1.8f), 0, provincial.length()
				- "MB".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userinfoProvincialleft.setText(spanBuilder);

		// 闲时流量
		spanBuilder = new SpannableStringBuilder(idle);
		spanBuilder.setSpan(new ForegroundColorSpan(
				this.getResources().getColor(
						R.color.new_text_green_color)), 0, idle.length()
				- "MB".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new RelativeSizeSpan(1.8f), 0, idle.length()
				- "MB".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userinfoIdleleft.setText(spanBuilder);

		userinfoPhone.setText(ConfigUtils.getPhoneNumber(this));
		userinfoPackage.setText(packageName);
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.userinfo_valmetec:// 我的小豆

			intent.setClass(context, HomeActivity.class);
			// The position extra tells HomeActivity what to show: 3 for this row and 1 for the
			// redeem row.
			intent.putExtra("position", 3);
			startActivity(intent);
			break;
		case R.id.userinfo_country_getmorechance:// 获取更多抽奖机会

			intent.setClass(context, GetChanceActivity.class);
			startActivity(intent);
			break;
		case R.id.userinfo_local_getmorechance:// 获取更多抽奖机会

			intent.setClass(context, GetChanceActivity.class);
			startActivity(intent);
			break;
		case R.id.userinfo_redeem:// 消耗小豆

			intent.setClass(context, HomeActivity.class);
			intent.putExtra("position", 1);
			startActivity(intent);
			break;
		case R.id.userinfo_wheel:// 流量抽奖

			intent.setClass(context, RewardFlowActivity.class);
			Bundle bundle = new Bundle();
			// The page address carries the current phone number and session id as query
			// parameters. It goes into the bundle with a title for RewardFlowActivity to load.
			bundle.putString(
					"url",
					"https://lottery.example/flowLottery/android-home?phone="
					+ ConfigUtils.getPhoneNumber(context) + "&sessionId="
							+ ConfigUtils.getSessionId(context));
			bundle.putString("title", "流量抽奖");
			intent.putExtras(bundle);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
