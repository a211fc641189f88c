/*
 * Builds the title bar from a back arrow, a title, an action text and a further text on the right,
 * added at fixed child indexes 0 to 3. onLayout first lets RelativeLayout lay them out, then moves
 * each child, found by index, to its own place in one 50dp row. The action sits at the right edge,
 * the right-hand text just left of it, and the title fills the space after the arrow. The getters
 * hand out the arrow and the two right-hand texts for callers to configure.
 */
package com.alnovio.gaitsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * The top title bar layout
 */
public final class TitleBarLayout extends RelativeLayout {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public TitleBarLayout(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.parseColor(Constants.COLOR_THEME));
		padding = DisplayUtil.dpToPx(this.context, 5);
		rowHeight = DisplayUtil.dpToPx(this.context, 50);
		indicator = new BackArrowView(this.context);
		// The explicit indexes matter because onLayout finds children only by getChildAt position,
		// so adding or reordering views here would move the wrong view.
		addView(indicator,0);
		title = new TextView(this.context);
		styleTitle(title);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		title.setLayoutParams(titleParams);
		addView(title,1);
		action = new TextView(this.context);
		action.setText("");
		styleTitle(action);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		action.setId(100);
		action.setLayoutParams(actionParams);
		addView(action,2);
		rightView = new TextView(this.context);
		styleTitle(rightView);
		RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightView.setLayoutParams(rightViewParams);
		addView(rightView,3);
	}

	/**
	 * padding
	 */
	private int padding = -1;

	/**
	 * rowHeight
	 */
	private int rowHeight = -1;

	/**
	 * context
	 */
	private Context context;
	/**
	 * title
	 */
	private TextView title;

	/**
	 * action
	 */
	private TextView action;

	/**
	 * indicator
	 */
	private BackArrowView indicator;

	/**
	 * rightView
	 */
	private TextView rightView;

	/**
	 * Style for title text
	 * 
	 * @param tv
	 */
	private static void styleTitle(TextView tv) {
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * getAction
	 * @return action
	 */
	public final TextView getActionView() {
		return action;
	}

	/**
	 * Set page heading
	 * 
	 * @param t
	 */
	public final void setTitle(String t) {
		title.setText(t);
	}

	/**
	 * getIndicator
	 * @return
	 */
	public final BackArrowView getIndicator() {
		return indicator;
	}

	/**
	 * Get the RightView
	 * @return
	 */
	public final TextView getRightView() {
		return rightView;
	}

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The cast needs a context that is an Activity; any other context throws
		// ClassCastException here.
		int width = DisplayUtil.getScreenWidth((Activity) context);
		View arrowChild = getChildAt(0);
		arrowChild.layout(0, 0, rowHeight, rowHeight);
		View actionChild = getChildAt(2);
		// Example with a 1080px screen, 10px padding, 100px rowHeight, an action measured at 120px
		// and a right text at 80px: the action spans 950 to 1070, the right text 870 to 950 and
		// the title 110 to 880. The action's right edge uses right, which equals the screen width
		// only when the bar spans the whole screen from x 0.
		actionChild.layout(
				width - actionChild.getMeasuredWidth() - padding,
				0,
				right - padding,
				rowHeight);
		View rightChild = getChildAt(3);
		rightChild.layout(
				width - actionChild.getMeasuredWidth() - padding
						- rightChild.getMeasuredWidth(),
				0,
				width - actionChild.getMeasuredWidth() - padding,
				rowHeight);
		View titleChild = getChildAt(1);
		titleChild.layout(
				padding + rowHeight,
				0,
				width - actionChild.getMeasuredWidth() - rightChild.getMeasuredWidth(),
				rowHeight);
	}
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
