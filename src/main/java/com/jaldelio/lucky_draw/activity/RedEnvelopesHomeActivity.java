/*
 * Builds on WelfareActivity's page set-up. After super.onCreate, it adds a second JavaScript
 * bridge named "androidInterface" to welfare_webview. The bridge's extra method jumpToRedEnvelope
 * opens FlowRedEnvelopeActivity, passing the page's picture URL as "logourl".
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jaldelio.lucky_draw.R;

/**
 * 流量红包 home page, shown as WelfareActivity shows its pages (extras url, title, phone, sessionId); its
 * page also opens the goods list (FlowRedEnvelopeActivity) with jumpToRedEnvelope.
 */
public class RedEnvelopesHomeActivity extends WelfareActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This class never sets a content view itself, so the welfare_webview lookup below depends
		// on super.onCreate having set it.
		super.onCreate(savedInstanceState);
		((WebView) findViewById(R.id.welfare_webview)).addJavascriptInterface(new RedEnvelopeInterface(this),
				"androidInterface");
	}

	public class RedEnvelopeInterface extends AwardInterface {
		RedEnvelopeInterface(Context context) {
			super(context);
		}

		/** Opens the red-envelope goods list under the page's header picture. */
		@JavascriptInterface
		public void jumpToRedEnvelope(String logourl) {
			startActivity(new Intent(context, FlowRedEnvelopeActivity.class).putExtra("logourl", logourl));
		}
	}
}
