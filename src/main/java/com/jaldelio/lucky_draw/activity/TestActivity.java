/*
 * Shows a bundled local HTML page in a WebView with JavaScript enabled, and exposes a
 * WebAppInterface object to that page under the name CTGameTest. Through it the page can trigger
 * login, which saves the phone number and session ID with ConfigUtils and then opens HomeActivity,
 * or can show a toast with any text.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;

public class TestActivity extends Activity {

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_layout);

		WebView mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// The interface must be registered before loadUrl, because a WebView only makes added
		// JavaScript objects visible to pages loaded after the call.
		mWebView.addJavascriptInterface(new WebAppInterface(this),
				"CTGameTest");
		mWebView.loadUrl("file:///android_asset/index.html");
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Only methods carrying this annotation can be called from the page's JavaScript.
		 */
		@JavascriptInterface
		public void login(String phoneNumber, String sessionId) {
			Toast.makeText(mContext,
					"登录成功，手机号码为：" + phoneNumber + "，sessionId为：" + sessionId,
					Toast.LENGTH_SHORT).show();
			// Both values are stored before HomeActivity starts, so the next screen can read them
			// from ConfigUtils.
			ConfigUtils.setPhoneNumber(mContext, phoneNumber);
			ConfigUtils.setSessionId(mContext, sessionId);
			Intent intent = new Intent(mContext, HomeActivity.class);
			mContext.startActivity(intent);
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}
}
