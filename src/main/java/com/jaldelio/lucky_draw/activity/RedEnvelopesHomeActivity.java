package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

/**
 * 流量红包 home page in a WebView (extras url, title, phone, sessionId); the record button opens the
 * red-envelope prize page, and the page opens the goods list (FlowRedEnvelopeActivity) with jumpToRedEnvelope.
 */
public class RedEnvelopesHomeActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String phone, sessionId;
	private LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		webView = (WebView) findViewById(R.id.welfare_webview);
		Button btnBack = (Button) findViewById(R.id.title_bar_button_home);
		Button btnRule = (Button) findViewById(R.id.title_bar_button_rule);
		btnBack.setVisibility(View.VISIBLE);
		btnRule.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnRule.setOnClickListener(this);
		btnRule.setText("记录查询");

		Bundle b = getIntent().getExtras();
		phone = b.getString("phone");
		sessionId = b.getString("sessionId");
		((TextView) findViewById(R.id.title_bar_title)).setText(b.getString("title"));
		webView.loadUrl(b.getString("url"));
		webView = ConfigUtils.setWebView(this, webView);
		webView.addJavascriptInterface(new AwardInterface(this), "androidInterface");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(RedEnvelopesHomeActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (ConfigUtils.needLoginAgain(url)) {
					startActivity(new Intent(RedEnvelopesHomeActivity.this, WelcomeActivity.class));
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
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_button_home:
			finish();
			break;
		case R.id.title_bar_button_rule:
			Intent intent = new Intent(this, GameIntroductionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://game.example/redEnvelopes/myPrize_android?phone=" + phone + "&sessionId=" + sessionId);
			bundle.putString("title", "记录查询");
			intent.putExtras(bundle);
			startActivity(intent);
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
		public void jumpToTask(String s) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
		}

		/** Opens the red-envelope goods list under the page's header picture. */
		@JavascriptInterface
		public void jumpToRedEnvelope(String logourl) {
			startActivity(new Intent(context, FlowRedEnvelopeActivity.class).putExtra("logourl", logourl));
		}

		@JavascriptInterface
		public void build() {
			webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
		}
	}
}
