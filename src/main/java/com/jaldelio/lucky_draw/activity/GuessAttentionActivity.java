/*
 * Shows one of two remote web pages in a WebView, picked by the "identify" intent extra, and sets
 * a matching title bar text; the back button just closes the activity.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class GuessAttentionActivity extends Activity {

	private final String url = "http://www.google.com";
	private Button btnBack;
	private TextView tvTitle;
	private WebView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		view = (WebView) findViewById(R.id.agreewebview);
		// A colour value of 0 is fully transparent, so the layout behind the WebView shows through
		// until the page paints.
		view.setBackgroundColor(0);
		Intent intent = getIntent();
		String identify = intent.getStringExtra("identify");
		// Only "help" and "agreement" are handled; any other value leaves the title text unchanged
		// and loads nothing into the WebView.
		if (identify.equals("help")) {
			tvTitle.setText("登陆帮助");
			view.loadUrl("http://game.example/login_help");
		} else if (identify.equals("agreement")) {
			tvTitle.setText("用户使用协议");
			view.loadUrl("http://game.example/agreement_android");
		}
		btnBack = (Button) findViewById(R.id.title_bar_button_back);
		tvTitle.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		// Closing the activity is the only navigation here; there is no WebView back-history
		// handling.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
