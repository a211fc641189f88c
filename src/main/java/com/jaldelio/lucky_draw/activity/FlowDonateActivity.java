package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

/**
 * Gives a traffic good (extra "goodinfo") to another phone: the number is checked with flag 86 and
 * the outcome is shown by MobieResultActivity.
 */
public class FlowDonateActivity extends Activity implements GetDataCallback {

	private MobieGoods good;
	private EditText etPhone;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_donate);
		good = (MobieGoods) getIntent().getSerializableExtra("goodinfo");
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.flow_red_envelope);
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.flow_donate_name)).setText(good.getGoods_name());
		((TextView) findViewById(R.id.flow_donate_description)).setText(good.getGoods_description());
		((TextView) findViewById(R.id.flow_donate_price)).setText(good.getGoods_price() + "元/次");
		etPhone = (EditText) findViewById(R.id.flow_donate_phone);
		findViewById(R.id.flow_donate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				donate();
			}
		});
	}

	@SuppressLint("NewApi")
	private void donate() {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("id", good.getGoods_id());
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("targetPhone", etPhone.getText().toString().trim());
		request.put("data", data);
		GetDataTask task = new GetDataTask(this, 86);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task.execute(request.toString());
		}
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.setMessage("加载中..");
		progressDialog.show();
	}

	@Override
	public void AddData(String result, int type) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			String returnCode = jsonObject.getString("returnCode");
			if ("001".equals(returnCode)) {
				startActivity(new Intent(this, WelcomeActivity.class));
				return;
			}
			Intent intent = new Intent(this, MobieResultActivity.class);
			intent.putExtra("activity", "mobiemarket");
			intent.putExtra("flag", "flux");
			intent.putExtra("goods_info", good);
			intent.putExtra("returnCode", returnCode);
			intent.putExtra("msg", jsonObject.getString("message"));
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}
}
