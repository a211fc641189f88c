/*
 * Shows at most three lines and switches between that and unlimited lines on each tap. setDesc
 * resets to the collapsed state, so new text always starts folded.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A description text that shows its first lines and opens to the whole text, and closes again, on
 * a tap.
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {
	private static final int COLLAPSED_LINES = 3;
	private boolean collapsed = true;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own click listener, so a tap anywhere on it toggles.
		setOnClickListener(this);
	}

	/** 设置描述文字，先收起 */
	public void setDesc(CharSequence desc, BufferType bufferType) {
		setText(desc, bufferType);
		collapsed = true;
		setMaxLines(COLLAPSED_LINES);
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
	}
}
