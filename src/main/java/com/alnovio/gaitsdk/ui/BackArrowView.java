/*
 * Draws a left-pointing chevron of two 2dp lines over a solid background. Every coordinate comes
 * from fixed dp values rather than the measured size, so the shape fits a view laid out as a 50dp
 * square, as TitleBarLayout does for its first child.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Return button layout
 */
public final class BackArrowView extends View {
	
	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public BackArrowView(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.parseColor("#f89f32"));
		strokePaint = new Paint();
		strokePaint.setColor(Color.parseColor("#ffffff"));
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(DisplayUtil.dpToPx(this.context, 2));
		strokePaint.setStyle(Paint.Style.FILL);
		height = DisplayUtil.dpToPx(this.context, 50);
		padding = DisplayUtil.dpToPx(this.context, 20);
		inset = DisplayUtil.dpToPx(this.context, 15);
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
	 * inset
	 */
	private int inset = -1;

	/**
	 * context
	 */
	private Context context;

	/**
	 * Draw paint
	 */
	private Paint strokePaint;

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both lines start at (20dp, 25dp), the middle of the left side, and end at x 30dp, one at
		// y 15dp and one at y 35dp, which makes the point face left.
		canvas.drawLine(padding, height / 2, height - padding, inset, strokePaint);
		canvas.drawLine(padding, height / 2, height - padding, height - inset,
				strokePaint);
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
