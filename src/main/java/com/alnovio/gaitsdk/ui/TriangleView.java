/*
 * Draws a filled downward-pointing triangle in a fixed 10dp square, which RewardIconLayout places
 * at the top of its column.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Triangle control
 */
public final class TriangleView extends View {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public TriangleView(Context context) {
		super(context);
		this.context = context;
		drawPaint = new Paint();
		drawPaint.setColor(Color.parseColor(Constants.COLOR_ACCENT));
		drawPaint.setAntiAlias(true);
		drawPaint.setStyle(Paint.Style.FILL);
		width = DisplayUtil.dpToPx(this.context, 10);
		height = DisplayUtil.dpToPx(this.context, 10);
	}

	/**
	 * width
	 */
	private int width;

	/**
	 * height
	 */
	private int height;

	/**
	 * Draw paint
	 */
	private Paint drawPaint;

	/**
	 * context
	 */
	private Context context;

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path triPath = new Path();
		triPath.moveTo(0, 0);
		triPath.lineTo(width, 0);
		// The tip sits at two thirds of the height, leaving the bottom third empty. Integer
		// division rounds first, so a 20px height gives 20 / 3 * 2 = 12, not 13.
		triPath.lineTo(width / 2, height / 3 * 2);
		triPath.close();
		canvas.drawPath(triPath, drawPaint);
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always 10dp square whatever layout params
		// it gets.
		setMeasuredDimension(width, height);
	}

}
