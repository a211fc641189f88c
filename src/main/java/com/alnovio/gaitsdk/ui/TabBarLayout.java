package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.myInterface.OnTabSelectListener;

/**
 * Tab bar layout
 */
public final class TabBarLayout extends LinearLayout {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public TabBarLayout(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor(Constants.COLOR_TAB_BAR_BACKGROUND));
	}

	/**
	 * Text color
	 */
	private String textColor = "#000000";

	/**
	 * Text size
	 */
	private float textSize = 18.0f;

	/**
	 * Click listener shared by all tabs
	 */
	private OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * Listener notified when a tab is clicked
	 */
	OnTabSelectListener listener;

	/**
	 * Set tab click listener
	 * 
	 * @param l
	 */
	public final void setListener(OnTabSelectListener l) {
		listener = l;
	}

	/**
	 * Adds a tab
	 * 
	 * @param text
	 *            tab contents
	 */
	public final void addItem(String text) {
		TextView tab = new TextView(getContext());
		// The tag is the tab's zero-based index in the order tabs were added, which is the value
		// passed to onTabSelected.
		tab.setTag(Integer.valueOf(getChildCount()));
		tab.setTextColor(Color.parseColor(textColor));
		tab.setTextSize(textSize);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		args.weight = 1.0f;
		// One listener is shared by all tabs, and they are told apart only by their tag.
		tab.setOnClickListener(tabClickListener);
		this.addView(tab, args);
	}

}
