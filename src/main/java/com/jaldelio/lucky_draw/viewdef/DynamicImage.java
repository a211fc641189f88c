/*
 * An ImageView whose only addition, stopRotation, clears any animation set on it, so whatever
 * animation turns it stops at once.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The wheel's start button: an image that may be turned by an animation.
 */
public class DynamicImage extends ImageView {

	public DynamicImage(Context context) {
		super(context);
	}

	public DynamicImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 停止转动 */
	public void stopRotation() {
		clearAnimation();
	}
}
