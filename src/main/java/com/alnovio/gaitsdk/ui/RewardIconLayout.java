/*
 * Builds a vertical column of a small pointer triangle, a 50dp icon image and a value text. Each
 * child gets an id from Constants so its content can be set later by lookup; the column itself
 * supplies only background and padding.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * icon of the reward content
 */
public final class RewardIconLayout extends LinearLayout {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public RewardIconLayout(Context context) {
		super(context);
		this.context = context;
		padding = DisplayUtil.dpToPx(this.context, 10);
		// Top padding is 0 so the triangle touches the top edge, while the other sides get 10dp.
		setPadding(padding, 0, padding, padding);
		setBackgroundColor(Color.parseColor(Constants.COLOR_REWARD_ICON_BACKGROUND));
		setOrientation(VERTICAL);
		// Upper triangle
		LayoutParams args = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		args.gravity = Gravity.CENTER_HORIZONTAL;
		TriangleView triView = new TriangleView(this.context);
		triView.setLayoutParams(args);
		// With ids from Constants, a findViewById on this layout reaches each child without
		// keeping a reference to it.
		triView.setId(Constants.ID_TRIANGLE);
		addView(triView);
		// The following is icon image
		ImageView iconView = new ImageView(this.context);
		iconView.setId(Constants.ID_ICON);
		LayoutParams iconParams = new LayoutParams(DisplayUtil.dpToPx(
				this.context, 50), DisplayUtil.dpToPx(this.context, 50));
		// Half of padding, 5dp, separates the icon from the triangle above it.
		iconParams.topMargin = padding / 2;
		iconView.setLayoutParams(iconParams);
		addView(iconView);
		// The following is the reward text
		TextView valueView = new TextView(this.context);
		valueView.setId(Constants.ID_VALUE);
		LayoutParams valueViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueViewParams.gravity = Gravity.CENTER;
		valueView.setLayoutParams(valueViewParams);
		addView(valueView);
	}

	/**
	 * padding
	 */
	private int padding;

	/**
	 * context
	 */
	private Context context;

}
