package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Price tag layout
 */
public final class PriceTagView extends View {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public PriceTagView(Context context) {
		super(context);
		this.context = context;
		// The view draws its own shape, so onDraw must run even without a background.
		setWillNotDraw(false);
		// Before the first setPrice the tag is 18dp high and 40dp wide.
		height = DisplayUtil.dpToPx(this.context, 18);
		width = DisplayUtil.dpToPx(this.context, 40);
		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor("#f89f32"));
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(DisplayUtil.dpToPx(this.context, 1));
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#ffffff"));
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(DisplayUtil.dpToPx(this.context, 1));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(DisplayUtil.getDefaultTextSize(this.context));
	}

	/**
	 * height
	 */
	private int height = -1;

	/**
	 * width
	 */
	private int width = -1;

	/**
	 * Text to display
	 * 
	 * @param value
	 */
	public final void setPrice(Object value) {
		String s = "+" + value;
		Rect bounds = new Rect();
		textPaint.getTextBounds(s, 0, s.length(), bounds);
		// The new width is the text width plus one tag height.
		// For example, text 30dp wide gives 18 + 30 = 48dp.
		this.width = height + bounds.width();
		text = "+" + value;
		invalidate();
	}

	/**
	 * Text content
	 */
	private String text = "";

	/**
	 * Sets the fill color of the tag
	 * 
	 * @param color
	 */
	public final void setPriceColor(String color) {
		if (fillPaint != null) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			fillPaint.setColor(Color.parseColor(color));
			invalidate();
		}
	}

	/**
	 * context
	 */
	private Context context;

	/**
	 * Fill paint
	 */
	private Paint fillPaint;

	/**
	 * Text paint
	 */
	private Paint textPaint;

	/**
	 * The outline has a point at the left middle (0, 9dp) that slopes to x = 10dp and then runs as
	 * a rectangle to the right edge.
	 */
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path mainPath = new Path();
		mainPath.moveTo(0, height / 2.0F);
		mainPath.lineTo(DisplayUtil.dpToPx(context, 10), 0);
		mainPath.lineTo(width, 0);
		mainPath.lineTo(width, height);
		mainPath.lineTo(DisplayUtil.dpToPx(context, 10), height);
		mainPath.close();
		canvas.drawPath(mainPath, fillPaint);
		// The text starts where the point ends, and its baseline sits 4dp above the bottom edge.
		canvas.drawText(text, DisplayUtil.dpToPx(context, 10), height
				- DisplayUtil.dpToPx(context, 4), textPaint);
	}

	/**
	 * The size is fixed and ignores the parent's specs, so a MATCH_PARENT width from a parent has
	 * no effect.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

}
