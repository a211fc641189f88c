/*
 * Replaces Gallery's speed-based fling scrolling with a single arrow-key step, so every fling
 * moves exactly one item.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves by one picture per fling.
 */
public class SlideOnePageGallery extends Gallery {

	public SlideOnePageGallery(Context context) {
		super(context);
	}

	public SlideOnePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling whose finger moves right steps left to the previous item; velocity is ignored,
		// and returning true keeps Gallery's own fling from running.
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}
}
