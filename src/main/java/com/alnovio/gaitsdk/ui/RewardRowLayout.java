package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;
import com.alnovio.gaitsdk.core.UrlBuilder;
import com.alnovio.gaitsdk.drawable.RoundRectDrawable;
import com.alnovio.gaitsdk.model.Record;

import java.text.DecimalFormat;

/**
 * Row layout for a single reward step
 */
public final class RewardRowLayout extends LinearLayout {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public RewardRowLayout(Context context, Record record, boolean current,
			boolean completed, double rate) {
		super(context);
		this.context = context;
		// themed must be set before any styleText call, because styleText reads it.
		themed = current;
		this.completed = completed;
		multiplier = rate;
		padding = DisplayUtil.dpToPx(this.context, 10);
		setPadding(padding, padding, padding, padding);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		RoundRectDrawable roundRectDrawable;
		// The serial badge uses this drawable; the reward badge gets its own of the same style.
		if (themed) {
			roundRectDrawable = new RoundRectDrawable(Constants.COLOR_THEME, 28, 10);
		} else {
			roundRectDrawable = new RoundRectDrawable(Constants.COLOR_BADGE_LIGHT, 28, 10);
		}
		// Serial number
		serial = new TextView(this.context);
		styleText(serial, false);
		// The serial is shown as a number inside a 28dp square badge.
		serial.setText(String.valueOf(record.getSerial()));
		serial.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
		LayoutParams serialParams = new LayoutParams(DisplayUtil.dpToPx(
				this.context, 28), DisplayUtil.dpToPx(this.context, 28));
		serialParams.gravity = Gravity.CENTER_VERTICAL;
		serial.setLayoutParams(serialParams);
		serial.setBackgroundDrawable(roundRectDrawable);
		this.addView(serial);
		// Title and state
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(VERTICAL);
		LayoutParams layoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = padding;
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layout.setLayoutParams(layoutParams);

		title = new TextView(this.context);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		styleText(title, true);
		title.setText(record.getTitle());
		title.setLayoutParams(titleParams);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(title);
		status = new TextView(this.context);

		LayoutParams statusParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		styleText(status, true);
		status.setLayoutParams(statusParams);
		layout.addView(status);
		// A completed record always shows the completed text, whatever its start time.
		if (this.completed) {
			status.setText("已完成");
		} else {
			// A start time of 0 counts as not started. Otherwise the row is available only once
			// the current timestamp is strictly greater than startTime. Both values must use the
			// same units, and parseLong throws if the timestamp is not numeric.
			if (record.getStartTime() != 0
					&& Long.parseLong(UrlBuilder.getTimestamp()) > record
							.getStartTime()) {
				status.setText("可进行");
			} else {
				status.setText("未开始");
			}
		}
		this.addView(layout);
		reward = new TextView(this.context);
		reward.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
		styleText(reward, false);
		reward.setText("+"
				+ rewardFormat.format((float) (record.getReward() * multiplier)));
		LayoutParams rewardParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 28));
		rewardParams.gravity = Gravity.CENTER_VERTICAL;
		reward.setBackgroundDrawable(new RoundRectDrawable(themed ? Constants.COLOR_THEME : Constants.COLOR_BADGE_LIGHT, 28, 10));
		reward.setLayoutParams(rewardParams);
		this.addView(reward);
	}

	/**
	 * Child views of the row
	 */
	private TextView serial, title, status, reward;

	/**
	 * Reward number format
	 */
	private DecimalFormat rewardFormat = new DecimalFormat("0.00");

	/**
	 * padding
	 */
	private int padding = -1;

	/**
	 * Whether the theme color set is used
	 */
	private boolean themed = false;

	/**
	 * completed
	 */
	private boolean completed = false;

	/**
	 * Reward multiplier
	 */
	private double multiplier;

	/**
	 * context
	 */
	private Context context;

	/**
	 * Applies the text style
	 * 
	 * @param textView
	 * @param leftAligned
	 *            true for left-aligned text, false for centered text
	 */
	private void styleText(TextView textView, boolean leftAligned) {
		// true gives vertically centered, left-aligned text. false gives centered text for the
		// badges. Colors depend on themed.
		textView.setTextSize(14);
		if (themed) {
			if (leftAligned) {
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(Color.parseColor(Constants.COLOR_TEXT_THEMED));
			} else {
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor(Constants.COLOR_ACCENT));
			}
		} else {
			if (leftAligned)
				textView.setGravity(Gravity.CENTER_VERTICAL);
			else
				textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(Constants.COLOR_TEXT_NORMAL));
		}
	}

}
