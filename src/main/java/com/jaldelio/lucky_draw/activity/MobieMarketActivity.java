/*
 * Works in two modes, chosen by the "mobiegood" extra. Without the extra, the list container holds
 * MobieGoodFragment. With it, the list is hidden and the detail view shows the good's picture,
 * name, price, description and instruction. Buying runs buy button → showOrderDialog → order(),
 * which sends the flag 86 request for the user's own phone and shows a loading dialog. The static
 * order and showResult are shared with FlowDonateActivity, which uses the same request and result
 * path for a typed number, and AddData closes the dialog and hands the reply to showResult.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.fragment.MobieGoodFragment;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

/**
 * 话费市场: without the extra "mobiegood" it lists the e-coupons (MobieGoodFragment); with it, it shows
 * that good and buys it for the user's phone (flag 86), then shows MobieResultActivity.
 */
public class MobieMarketActivity extends FragmentActivity implements GetDataCallback {

	private MobieGoods good;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobie_market);
		good = (MobieGoods) getIntent().getSerializableExtra("mobiegood");
		((TextView) findViewById(R.id.action_bar_title)).setText("小豆商店");
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// List mode returns early, so none of the detail views and no buy listener are set up in
		// that mode.
		if (good == null) {
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.mobie_market_list, new MobieGoodFragment()).commit();
			}
			return;
		}
		findViewById(R.id.mobie_market_list).setVisibility(View.GONE);
		findViewById(R.id.mobie_market_detail).setVisibility(View.VISIBLE);
		CTGameImageLoader.loadImage(this, good.getGoods_picurl(), (ImageView) findViewById(R.id.mobie_market_pic));
		((TextView) findViewById(R.id.mobie_market_name)).setText(good.getGoods_name());
		((TextView) findViewById(R.id.mobie_market_price)).setText("价格￥" + good.getGoods_price() + "元");
		((TextView) findViewById(R.id.mobie_market_description)).setText(good.getGoods_description());
		((TextView) findViewById(R.id.mobie_market_instruction)).setText(good.getGoods_instruction());
		findViewById(R.id.mobie_market_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderDialog();
			}
		});
	}

	private void showOrderDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialogs);
		View view = LayoutInflater.from(this).inflate(R.layout.mobiemall_dialog, null);
		((TextView) view.findViewById(R.id.goods_dialog_name)).setText(good.getGoods_name());
		((TextView) view.findViewById(R.id.goods_dialog_price)).setText("购买价格:￥" + good.getGoods_price() + "元");
		TextView award = (TextView) view.findViewById(R.id.goods_dialog_award);
		award.setText("赠送豆子:" + good.getGoods_luckBeans());
		// Only the exact value "0" hides the bonus-bean line; the text has already been set before
		// the check either way.
		if ("0".equals(good.getGoods_luckBeans()))
			award.setVisibility(View.GONE);
		view.findViewById(R.id.goods_dialog_content).setVisibility(View.GONE);
		// The confirm dialog is dismissed before ordering, so only the loading dialog stays on
		// screen while the request runs.
		view.findViewById(R.id.goods_dialog_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				order();
			}
		});
		view.findViewById(R.id.goods_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void order() {
		// The target is the signed-in user's own number from ConfigUtils; FlowDonateActivity
		// passes a typed number to the same method instead.
		order(this, good, ConfigUtils.getPhoneNumber(this));
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.setMessage("正在订购..");
		progressDialog.show();
	}

	/** Buys the good for targetPhone (flag 86); the reply comes to the activity's AddData. */
	@SuppressLint("NewApi")
	static void order(Activity activity, MobieGoods good, String targetPhone) {
		// The request carries the session, phone and IMSI of the signed-in user at the top level
		// and the recipient as targetPhone. Only the good's id goes inside data, and versionId is
		// always sent empty.
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("id", good.getGoods_id());
		request.put("sessionId", ConfigUtils.getSessionId(activity));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(activity));
		request.put("imsi", ConfigUtils.getIMSI(activity));
		request.put("targetPhone", targetPhone);
		request.put("data", data);
		// The cast requires the activity to implement GetDataCallback; any other Activity throws
		// ClassCastException here. The reply comes back to that activity's AddData with type 86.
		GetDataTask task = new GetDataTask((GetDataCallback) activity, 86);
		// From API 11 the thread pool is used so that this request does not wait behind other
		// AsyncTasks; on older levels plain execute already runs tasks in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	@Override
	public void AddData(String result, int type) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showResult(this, result, good, "mobie");
	}

	/**
	 * Shows an order's reply: success and failure both go to the result page (flag "mobie" or "flux"),
	 * which tells them apart by returnCode; an expired session goes back to the login.
	 */
	static void showResult(Activity activity, String result, MobieGoods good, String flag) {
		// A timeout only shows a toast and keeps the calling activity open, so the user can order
		// again.
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(activity, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			String returnCode = jsonObject.getString("returnCode");
			// Return code "001" opens the login screen without finishing the calling activity.
			if ("001".equals(returnCode)) {
				activity.startActivity(new Intent(activity, WelcomeActivity.class));
				return;
			}
			// Any other return code, success or failure, opens the result page and then finishes
			// the caller, so the back key does not return to the order screen.
			Intent intent = new Intent(activity, MobieResultActivity.class);
			intent.putExtra("activity", "mobiemarket");
			intent.putExtra("flag", flag);
			intent.putExtra("goods_info", good);
			intent.putExtra("returnCode", returnCode);
			// A reply without a message field puts a null extra into the intent; no exception is
			// thrown.
			intent.putExtra("msg", jsonObject.getString("message"));
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			Toast.makeText(activity, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}
}
