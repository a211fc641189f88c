/*
 * Builds a fixed-height list row with three parts side by side: a 50dp icon on the left, a
 * flexible column of title, subtitle and description, and an 80dp column holding a PriceTagView
 * with a caption under it. Children carry fixed numeric ids from 1000 to 1007, which let them be
 * found later and let the caption be positioned below the price tag. The row starts with only the
 * caption text set.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Each of the task row layout
 */
public final class TaskItemLayout extends LinearLayout {

	/**
	 * initialize
	 * 
	 * @param context
	 */
	public TaskItemLayout(Context context) {
		super(context);
		this.context = context;
		height = DisplayUtil.dpToPx(context, 80);
		padding = DisplayUtil.dpToPx(context, 10);
		setOrientation(HORIZONTAL);
		// AbsListView.LayoutParams are what a ListView or GridView expects from its item views.
		// The height of 80dp leaves 60dp inside the 10dp padding, enough for the 50dp icon
		// centered vertically.
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(Color.parseColor(Constants.COLOR_ITEM_BACKGROUND));
		// Icon on the left
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.parseColor(Constants.COLOR_ITEM_BACKGROUND));
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 50), DisplayUtil.dpToPx(context, 50));
		imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		imageView.setId(1000);
		addView(imageView, imageViewParams);
		// Title and description in the middle
		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(VERTICAL);
		LinearLayout.LayoutParams contentsViewParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		// Width 0 with weight 1 gives the middle column all the width left after the icon and the
		// 80dp right column.
		contentsViewParams.weight = 1;
		contentsViewParams.leftMargin = padding;
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setId(1001);
		titleLayout.setOrientation(HORIZONTAL);
		TextView title = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setTextColor(Color.parseColor("#000000"));
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setId(1002);
		// The same params object is shared by the title and the subtitle.
		titleLayout.addView(title, titleParams);
		TextView subtitle = new TextView(context);
		styleSecondaryText(subtitle);
		subtitle.setPadding(padding, 0, 0, 0);
		subtitle.setId(1003);
		titleLayout.addView(subtitle, titleParams);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView description = new TextView(context);
		LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		styleSecondaryText(description);
		description.setId(1004);
		description.setMaxLines(2);
		contentView.addView(titleLayout, titleLayoutParams);
		contentView.addView(description, descriptionParams);
		addView(contentView, contentsViewParams);
		// Price tag on the right
		RelativeLayout rightLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 80), LayoutParams.WRAP_CONTENT);
		rightLayout.setId(1006);
		PriceTagView priceTagView = new PriceTagView(context);
		priceTagView.setId(1005);
		// PriceTagView.onMeasure ignores the spec and reports its own width and height, so
		// MATCH_PARENT does not stretch it. ALIGN_PARENT_RIGHT puts its right edge at the column's
		// right edge, and its width grows from 40dp as setPrice is called.
		RelativeLayout.LayoutParams priceTagViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		priceTagViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceTagViewParams.topMargin = padding / 2;
		rightLayout.addView(priceTagView, priceTagViewParams);
		TextView textView = new TextView(context);
		textView.setText("追加奖励");
		styleSecondaryText(textView);
		textView.setId(1007);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW refers to the price tag by its id 1005, so this value must stay in step with
		// priceTagView.setId.
		textViewParams.addRule(RelativeLayout.BELOW, 1005);
		textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayout.addView(textView, textViewParams);
		addView(rightLayout, rightParams);

	}

	/**
	 * height
	 */
	private int height = -1;

	/**
	 * padding
	 */
	private int padding = -1;

	/**
	 * context
	 */
	private Context context;

	/**
	 * Style for the secondary controls
	 * 
	 * @param tv
	 */
	private static void styleSecondaryText(TextView tv) {
		// Shared by the subtitle, description and caption, so all secondary text is 14sp,
		// vertically centered and in one color.
		tv.setTextColor(Color.parseColor("#7a7a7a"));
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_VERTICAL);
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
