/*
 * Shows a swipeable full-screen gallery of image urls and opens it at a chosen page. The caller
 * passes the list as the "urlList" string-array-list extra, which must be present, and the start
 * index as "position", which defaults to 0. The pager adapter is given this activity's handler,
 * and a FINISH message on that handler closes the screen.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.ShortcutPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FullScreenImglistActivity extends Activity {

	private List<String> urlList;
	private ViewPager viewPager;
	private ShortcutPagerAdapter adapter;
	public static final int FINISH = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urlList = new ArrayList<String>();
		Intent intent = getIntent();
		urlList = intent.getStringArrayListExtra("urlList");
		int position = intent.getIntExtra("position", 0);
		setContentView(R.layout.appdetail_fullscreen);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Log.e("list", urlList.size() + "");
		Log.e("position", position + "");
		adapter = new ShortcutPagerAdapter(this, urlList,handler);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}
	
	/**
	 * Created with the activity on the main thread, so finish() runs on the UI thread. Message
	 * codes other than FINISH are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
