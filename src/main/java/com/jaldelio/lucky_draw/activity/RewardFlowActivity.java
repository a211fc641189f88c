/*
 * Shows a web page named by the "url" and "title" extras in a WebView, with a loading dialog and
 * back and rule buttons. Scripts in the page call the AwardInterface methods through the
 * "androidInterface" name to open other screens. The links those scripts build carry the stored
 * phone number and session id, and are opened only after a host check.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class RewardFlowActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack, btnRule;
	private TextView tvTitle;
	private WebView webView;
	private String url, title;
	private LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reward_flow);
		webView = (WebView) findViewById(R.id.reward_webview);
		btnBack = (Button) findViewById(R.id.title_bar_button_home);
		btnRule = (Button) findViewById(R.id.title_bar_button_rule);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		btnBack.setVisibility(View.VISIBLE);
		btnRule.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(this);
		btnRule.setOnClickListener(this);
		btnRule.setText("规则说明");

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires extras carrying "url"; without any extras, bundle is null.
		url = bundle.getString("url");
		Log.e("Reward", " " + url);
		title = bundle.getString("title");
		tvTitle.setText(title);

		webView.loadUrl(url);
		webView = ConfigUtils.setWebView(RewardFlowActivity.this, webView);

		webView.addJavascriptInterface(new AwardInterface(
				RewardFlowActivity.this), "androidInterface");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				// Because progressDialog is never set back to null, the dialog is shown only on
				// the first resource load of this activity.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(RewardFlowActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When a URL needs login, WelcomeActivity is started, but the super result is
				// still returned, so the WebView handles the URL as usual.
				if (ConfigUtils.needLoginAgain(url)) {
					Intent intent = new Intent(RewardFlowActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the activity is gone.
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_button_home:
			RewardFlowActivity.this.finish();
			break;
		case R.id.title_bar_button_rule:
			Intent intent = new Intent(this, GameIntroductionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"http://lottery-portal.example/flowLottery/android-explain"
							+ "?SDK=" + android.os.Build.VERSION.SDK_INT);
			bundle.putString("title", "规则说明");
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public class AwardInterface {
		Context context;

		AwardInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void jumpToObtainLottery() {
			Log.e("跳转", "jumpToObtainLottery");
			Intent intent = new Intent(RewardFlowActivity.this,
					GetChanceActivity.class);
			startActivity(intent);
		}

		private boolean isPortalUrl(String target) {
			Uri uri = Uri.parse(target);
			return "lottery-portal.example".equals(uri.getHost())
					&& uri.getUserInfo() == null;
		}

		@JavascriptInterface
		public void jumpToFlowLotteryRecord(String flowLotteryRecord) {
			// The script-supplied path is checked by prefixing it with the portal host. It is then
			// opened over https with phone, sessionId and SDK query parameters appended, so "/rec"
			// becomes the portal https address plus "/rec?phone=…&sessionId=…&SDK=…".
			if (!isPortalUrl("http://lottery-portal.example" + flowLotteryRecord)) {
				return;
			}
			Intent i = new Intent();
			i.setClass(RewardFlowActivity.this, ADWebViewActivity.class);
			Bundle b = new Bundle();
			b.putString(
					"url",
					"https://lottery-portal.example"
							+ flowLotteryRecord
							+ "?phone="
							+ ConfigUtils.getPhoneNumber(context)
							+ "&sessionId="
							+ ConfigUtils.getSessionId(context)
							+ "&SDK=" + android.os.Build.VERSION.SDK_INT);
			b.putString("title", "中奖记录");
			i.putExtras(b);
			RewardFlowActivity.this.startActivity(i);
		}

		@JavascriptInterface
		public void jumpToFlowLotteryPrize(String flowLotteryPrize) {
			// This uses the same host check and URL building as jumpToFlowLotteryRecord, but for
			// the prize page.
			if (!isPortalUrl("http://lottery-portal.example" + flowLotteryPrize)) {
				return;
			}
			Intent i = new Intent();
			i.setClass(RewardFlowActivity.this, ADWebViewActivity.class);
			Bundle b = new Bundle();
			b.putString(
					"url",
					"https://lottery-portal.example"
							+ flowLotteryPrize
							+ "?phone="
							+ ConfigUtils.getPhoneNumber(context)
							+ "&sessionId="
							+ ConfigUtils.getSessionId(context)
							+ "&SDK=" + android.os.Build.VERSION.SDK_INT);
			b.putString("title", "奖品详情");
			i.putExtras(b);
			RewardFlowActivity.this.startActivity(i);
		}

		@JavascriptInterface
		public void build() {
			Log.e("zl", "build");
			// Script callbacks run on a thread owned by the WebView, not the UI thread, so the
			// loadUrl call is posted back to the view's thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Calls the page's window.zoomNum with the device model name.
					webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
				}
			});
		}
	}

}
