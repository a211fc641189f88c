/*
 * Shows a screen with only a title bar. Its back button closes the activity.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

/**
 * The 万普 offer wall that AppWallFragment's jumpToWall(6) opens. The wall's SDK is not part of the
 * tree, so the screen holds only its title bar.
 */
public class AppWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_wall);
		((TextView) findViewById(R.id.action_bar_title)).setText("万普积分墙");
		// The back arrow closes the activity, which returns to the screen that opened it.
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
