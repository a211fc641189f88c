/*
 * start stores the views and dot resources, inflates one dot per view, and installs an adapter
 * over the list plus a page listener that marks the selected dot. It then posts a repeating task
 * on a Handler, which moves to the next page and reposts itself. stopTimer removes that task, and
 * start calls it first, so a restart never leaves two timers running.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A carousel of views (the ad pictures) that moves on to the next view every scrollTime ms and
 * marks the current view's dot in a row of dots.
 */
public class ImgScroll extends ViewPager {
	private List<View> listViews;
	private int scrollTime;
	private LinearLayout ovalLayout;
	private int ovalLayoutItemId;
	private int focusedId;
	private int normalId;
	/**
	 * Created on the constructing thread's looper, so the task runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (listViews != null && listViews.size() > 0) {
				// Wraps to the first view after the last, e.g. with three views page 2 goes to
				// page 0.
				setCurrentItem((getCurrentItem() + 1) % listViews.size());
			}
			// Reposting keeps the timer going until stopTimer removes the task.
			handler.postDelayed(this, scrollTime);
		}
	};

	public ImgScroll(Context context) {
		super(context);
	}

	public ImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始滚动
	 *
	 * @param activity         所在的Activity
	 * @param imgList          要滚动的view
	 * @param scrollTime       滚动间隔(毫秒)
	 * @param ovalLayout       圆点所在的容器，可为null
	 * @param ovalLayoutId     一个圆点的布局
	 * @param ovalLayoutItemId 圆点布局中圆点的id
	 * @param focusedId        当前圆点的图片
	 * @param normalId         其他圆点的图片
	 */
	public void start(Activity activity, List<View> imgList, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		stopTimer();
		this.listViews = imgList;
		this.scrollTime = scrollTime;
		this.ovalLayout = ovalLayout;
		this.ovalLayoutItemId = ovalLayoutItemId;
		this.focusedId = focusedId;
		this.normalId = normalId;

		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			for (int i = 0; i < imgList.size(); i++) {
				// Inflating with the container as root attaches each dot to ovalLayout, so child i
				// is the dot of view i.
				activity.getLayoutInflater().inflate(ovalLayoutId, ovalLayout);
			}
		}
		setAdapter(new ImgPagerAdapter());
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		markDot(0);
		// A single view never gets a timer, so it stays still.
		if (imgList.size() > 1) {
			handler.postDelayed(scrollTask, scrollTime);
		}
	}

	/** 停止滚动 */
	public void stopTimer() {
		handler.removeCallbacks(scrollTask);
	}

	private void markDot(int position) {
		if (ovalLayout == null) {
			return;
		}
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			// Every dot is reset, so exactly one shows focusedId when position is within range.
			ovalLayout.getChildAt(i).findViewById(ovalLayoutItemId)
					.setBackgroundResource(i == position ? focusedId : normalId);
		}
	}

	private class ImgPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = listViews.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
