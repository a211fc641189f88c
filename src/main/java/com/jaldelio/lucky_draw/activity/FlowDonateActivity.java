/*
 * Lets the user give a traffic good to another phone number and reports the outcome. onCreate
 * reads the MobieGoods from the intent and fills in its name, description and per-use price. The
 * button calls donate, which hands the order to MobieMarketActivity.order with this activity as
 * the GetDataCallback and then shows a loading dialog. The reply arrives in AddData, which closes
 * the dialog and passes the reply to MobieMarketActivity.showResult with the flag "flux".
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.GetDataCallback;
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
		// The extra must be present, because every field read below calls a method on good; a
		// missing "goodinfo" fails here in onCreate.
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

	private void donate() {
		// The typed number is only trimmed before it is sent as targetPhone; order builds and
		// starts the request, and its reply comes back to AddData.
		MobieMarketActivity.order(this, good, etPhone.getText().toString().trim());
		// The dialog is created on the first tap and reused on later ones, so repeated taps never
		// stack several dialogs.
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
		MobieMarketActivity.showResult(this, result, good, "flux");
	}

	@Override
	public Handler GetHandle() {
		// Returns null, so this activity handles replies only through AddData.
		return null;
	}
}
