/*
 * Shows a hot-topic web page whose address is built from the "topicId" extra, with the "title"
 * extra as the title bar text. A LoadingDialog is created on the first resource load and dismissed
 * when the page finishes or the activity stops. The page can call androidInterface.build(), which
 * calls the page's window.zoomNum with the device model.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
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

@SuppressWarnings("deprecation")
public class HotTopicDetailActivity extends BaseActivity implements View.OnClickListener {
	private String url, title;
	private Button btnBack;
	private TextView tvTitle;
	private WebView webView;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_topic_detail);
		webView = (WebView) findViewById(R.id.hot_topic_webview);
		btnBack = (Button) findViewById(R.id.title_bar_button_home);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String topicId = bundle.getString("topicId");

		// The topic id is appended as the last path segment, for example "42" gives a path ending
		// in /android-hot-topic/42.
		url = "http://game.example/online/android-hot-topic/" + topicId;
		title = bundle.getString("title");
		tvTitle.setText(title);
		webView.loadUrl(url);
		// The field is replaced by whatever ConfigUtils.setWebView returns, and the interface and
		// client below are attached to that object.
		webView = ConfigUtils.setWebView(HotTopicDetailActivity.this, webView);

		// Only methods marked @JavascriptInterface are reachable from page script under the name
		// androidInterface.
		webView.addJavascriptInterface(new WebAppInterface(this), "androidInterface");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// This runs for every resource, and the null check means only one dialog is ever
				// created. Once it is dismissed it is not shown again for later loads, because the
				// field stays non-null.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(HotTopicDetailActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();

				}

			}
		});

	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Passes the device model to the page's zoomNum function */
		@JavascriptInterface
		public void build() {
			Log.e("webView/build", Build.MODEL);
			// JavaScript interface calls arrive on a background thread, so the WebView call is
			// posted back to its UI thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// The model string is placed inside single quotes as the argument to the
					// page's zoomNum.
					webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_button_home:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from outliving a hidden activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown, and it must not be used
		// afterwards.
		webView.destroy();
	}
}
