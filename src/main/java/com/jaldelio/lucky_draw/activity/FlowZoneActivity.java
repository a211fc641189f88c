/*
 * Presents a menu of image tiles, each leading to a different feature screen. onCreate binds the
 * views and makes this activity the click listener for every tile and the back button, so all
 * routing happens in one onClick switch on the view id. Web-backed tiles start a target activity
 * with a bundle that holds the stored phone number and session id, plus a "url" and "title" pair.
 * The wangsu tile shows a notice dialog instead.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;

public class FlowZoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivWelfare;
	private ImageView ivFlow800;
	private ImageView ivOrder;
	private ImageView ivRedEnvelope;
	private ImageView ivWangsu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_zone);
		tvTitle=(TextView) findViewById(R.id.action_bar_title);
		ivBack=(ImageView) findViewById(R.id.action_bar_button_back);
		ivWelfare=(ImageView) findViewById(R.id.welfare);
		ivFlow800=(ImageView) findViewById(R.id.flow_800);
		ivOrder=(ImageView) findViewById(R.id.flow_order);
		ivRedEnvelope=(ImageView) findViewById(R.id.red_envelope);
		ivWangsu=(ImageView) findViewById(R.id.wangsu);
		
		tvTitle.setText(R.string.v3_flow_zone);
		ivBack.setVisibility(View.VISIBLE);
		// Every clickable view shares this one listener and is told apart by id, so a new tile
		// needs both a registration here and a case in onClick.
		ivBack.setOnClickListener(this);
		ivWelfare.setOnClickListener(this);
		ivFlow800.setOnClickListener(this);
		ivOrder.setOnClickListener(this);
		ivRedEnvelope.setOnClickListener(this);
		ivWangsu.setOnClickListener(this);
	}
	/**
	 * 显示提示对话框
	 */
	private void showNoticeDialog(){
		String title = "温馨提示";
		String contend = "特色定向流量服务专区即将上线，敬请期待";
		// Only the confirm button and the plain text content stay visible, and the custom content
		// view is hidden, so the dialog works as a one-button notice.
		final DialogNormal dialogNormal = new DialogNormal(this);
		dialogNormal.btnSure.setVisibility(View.VISIBLE);
		dialogNormal.btnMiddle.setVisibility(View.GONE);
		dialogNormal.btnCancel.setVisibility(View.GONE);
		dialogNormal.content.setVisibility(View.VISIBLE);
		dialogNormal.dialog_content_view.setVisibility(View.GONE);
		
		dialogNormal.title.setText(title);
		dialogNormal.content.setText(contend);
		dialogNormal.btnSure.setText("确定");
		dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogNormal.dialog.dismiss();
			}
		});
		dialogNormal.dialog.show();
	}
	@Override
	public void onClick(View view) {
		// The intent and bundle are built before the switch, so phone and sessionId go along as
		// extras with every screen started here, even when the url does not carry them. The back
		// and wangsu cases build them and then drop them.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("phone", ConfigUtils.getPhoneNumber(this));
		bundle.putString("sessionId", ConfigUtils.getSessionId(this));
		switch (view.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.welfare:
			intent.setClass(this, WelfareActivity.class);
			// Phone and session id are also put into the url query, read again from ConfigUtils
			// rather than taken from the bundle.
			bundle.putString("url","https://game.luckydraw.example/welfare_android"
					+ "?phone=" +ConfigUtils.getPhoneNumber(this)
					+ "&sessionId=" + ConfigUtils.getSessionId(this));
			bundle.putString("title", "每日福利");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.flow_800:
			intent.setClass(this, ADWebViewActivity.class);
			bundle.putString("url", "http://www.flowportal.example/oth/actzone/index.html");
			bundle.putString("title", "赚流量");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.flow_order:
			// The target reads the "url" and "title" extras to load and label its web view.
			intent.setClass(this, GameIntroductionActivity.class);
			bundle.putString("url", "https://game.luckydraw.example/orderFlow_android"
					+ "?phone=" + ConfigUtils.getPhoneNumber(this)  
					+ "&sessionId=" + ConfigUtils.getSessionId(this));
			bundle.putString("title", "订购流量");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.red_envelope:
			
			intent.setClass(this, RedEnvelopesHomeActivity.class);
			bundle.putString("url", "http://game.luckydraw.example/redEnvelopes_android");
			bundle.putString("title", "流量红包");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.wangsu:
			showNoticeDialog();
			break;
		default:
			break;
		}
	}

}
