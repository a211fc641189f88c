/*
 * Shows the web page named by the "url" and "title" extras in a WebView, with a loading dialog
 * while it loads. The back button finishes the activity. The right-hand button opens the exchange
 * record page in ADWebViewActivity, with the stored phone number and session id passed in the
 * query.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class ScoreConvertActivity extends BaseActivity implements View.OnClickListener {

	private LoadingDialog progressDialog;
	private String title,url;
	private WebView webView;
    private Button btnBack, btnRule;
    private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.finger_guess);
		webView = (WebView) findViewById(R.id.finger_guess_webview);
		btnBack = (Button) findViewById(R.id.title_bar_button_home);
		btnRule = (Button) findViewById(R.id.title_bar_button_rule);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		btnBack.setVisibility(View.VISIBLE);
		btnRule.setVisibility(View.VISIBLE);
		btnRule.setText("兑换记录");

		btnBack.setOnClickListener(this);
		btnRule.setOnClickListener(this);

		Intent intent = getIntent();
		// Requires extras carrying "url" and "title"; without any extras, bundle is null.
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		title = bundle.getString("title");
		tvTitle.setText(title);

		webView.loadUrl(url);
		webView = ConfigUtils.setWebView(ScoreConvertActivity.this, webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				// Since progressDialog is never cleared, the dialog is shown only on the first
				// resource load.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(ScoreConvertActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When a URL needs login, WelcomeActivity is started, but the WebView still loads
				// the URL.
				if (ConfigUtils.needLoginAgain(url)) {
					Intent intent=new Intent(
							ScoreConvertActivity.this,WelcomeActivity.class);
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
		// Releases the WebView once the activity is destroyed.
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_button_home:
			ScoreConvertActivity.this.finish();
			break;
		case R.id.title_bar_button_rule:
			Intent intent = new Intent(this, ADWebViewActivity.class);
			Bundle bundle = new Bundle();
			// The record page gets the phone and sessionId stored in ConfigUtils, and unlike the
			// other pages it gets no SDK parameter.
			bundle.putString(
					"url",
					"https://lottery-portal.example/convertBean_android/convertBeanRecord"
							+ "?phone="
							+ ConfigUtils.getPhoneNumber(this)
							+ "&sessionId=" + ConfigUtils.getSessionId(this));
			bundle.putString("title", "兑换记录");
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
