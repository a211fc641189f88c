/*
 * Draws a downward arrow as separate 2dp line segments inside a 35dp square. It has a short stem
 * piece, a gap, a longer stem, and then an outlined arrow head whose tip touches the bottom edge.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Downward arrow icon
 */
public final class LineIconView extends View {

	/**
	 * Initialize data
	 * 
	 * @param context
	 *            context
	 */
	public LineIconView(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.parseColor("#00000000"));
		// size sets every x coordinate and the arrow's bottom; onMeasure is not overridden, so the
		// drawing assumes the layout gives the view at least 35dp.
		size = DisplayUtil.dpToPx(this.context, 35);
		drawPaint = new Paint();
		drawPaint.setColor(Color.parseColor("#000000"));
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(DisplayUtil.dpToPx(this.context, 2));
		drawPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Size
	 */
	private int size = -1;

	/**
	 * context
	 */
	private Context context;

	/**
	 * Paint brush
	 */
	private Paint drawPaint;

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Top segment
		canvas.drawLine(size / 2, 0, size / 2, DisplayUtil.dpToPx(context, 5),
				drawPaint);
		// Middle segment
		canvas.drawLine(size / 2, DisplayUtil.dpToPx(context, 8), size / 2, size
				- DisplayUtil.dpToPx(context, 10), drawPaint);
		// Left half of the arrow head
		canvas.drawLine(size / 2, size - DisplayUtil.dpToPx(context, 10), size
				/ 4, size - DisplayUtil.dpToPx(context, 10), drawPaint);
		// Left diagonal from the outer base corner at x size / 4 down to the tip at (size / 2,
		// size); with size 35dp the base lies at y 25dp.
		canvas.drawLine(size / 4, size - DisplayUtil.dpToPx(context, 10),
				size / 2, size, drawPaint);
		// Right half of the arrow head
		canvas.drawLine(
				size / 2,
				size,
				size / 4 * 3,
				size - DisplayUtil.dpToPx(context, 10),
				drawPaint);
		// The right base edge runs back from x size / 4 * 3 only as far as 3.5dp right of center.
		canvas.drawLine(size / 4 * 3, size
				- DisplayUtil.dpToPx(context, 10), size / 2
				+ DisplayUtil.dpToPx(context, (float) 3.5), size
				- DisplayUtil.dpToPx(context, 10), drawPaint);
	}

}
