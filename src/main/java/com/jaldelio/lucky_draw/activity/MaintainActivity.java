/*
 * Shows the page named by the caller's "url" extra in a WebView with JavaScript enabled, logging
 * the address before loading it.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jaldelio.lucky_draw.R;
import com.umeng.common.Log;

public class MaintainActivity extends Activity {
	WebView view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain);
		view=(WebView)findViewById(R.id.maintaincontent);
		view.getSettings().setJavaScriptEnabled(true);
		String uri=getIntent().getStringExtra("url");
		Log.e("in", uri);
		view.loadUrl(uri);
	}

}
