/*
 * When scrolling is off, both touch hooks return false without reaching ViewPager, so swipes
 * neither change pages nor are claimed, and touches pass on to other views.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off.
 */
public class CTGameViewPager extends ViewPager {
	/**
	 * Swiping stays on until setScrollable(false) is called. setCurrentItem still changes pages
	 * either way.
	 */
	private boolean scrollable = true;

	public CTGameViewPager(Context context) {
		super(context);
	}

	public CTGameViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否允许滑动 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollable && super.onTouchEvent(event);
	}
}
