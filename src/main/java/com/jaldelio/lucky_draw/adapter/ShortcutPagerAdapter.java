/*
 * Builds one ImageView per URL when the pager asks for that page, starts its load through
 * CTGameImageLoader and adds it to the container. The view is removed again when the pager drops
 * the page. A tap on any page posts FullScreenImglistActivity.FINISH to the handler passed in, so
 * whoever owns that handler decides how the screen closes.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldelio.lucky_draw.activity.FullScreenImglistActivity;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

import java.util.List;

/**
 * Full-screen pages of an app's screenshots; tapping a page asks the screen to close.
 */
public class ShortcutPagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> urlList;
	private Handler handler;

	public ShortcutPagerAdapter(Context context, List<String> urlList, Handler handler) {
		this.context = context;
		this.urlList = urlList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so identity is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		CTGameImageLoader.loadImage(context, urlList.get(position), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(FullScreenImglistActivity.FINISH);
			}
		});
		// The pager expects instantiateItem to add the page to the container itself; returning the
		// view alone would leave the page blank.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not cached, so a page the pager needs again is rebuilt and its image loaded
		// anew.
		container.removeView((View) object);
	}
}
