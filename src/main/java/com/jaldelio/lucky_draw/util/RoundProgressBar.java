/*
 * Adds no behaviour: both constructors pass straight through to the viewdef RoundProgressBar, so
 * this class is a second name for that view.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round progress bar of the download-task rows; the same view as viewdef.RoundProgressBar.
 */
public class RoundProgressBar extends com.jaldelio.lucky_draw.viewdef.RoundProgressBar {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
