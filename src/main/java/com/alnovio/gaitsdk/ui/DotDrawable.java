/*
 * Paints a small filled circle for a dot indicator. The constructor fixes size, radius and color
 * once from the selected flag, and draw only paints that circle; alpha and color filter calls go
 * straight to the same Paint.
 */
package com.alnovio.gaitsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * Round dot drawable, larger and in the theme color when selected
 */
public final class DotDrawable extends Drawable {

	/**
	 * initialize
	 * 
	 * @param context
	 * @param isSelected
	 *            whether the dot is selected
	 */
	public DotDrawable(Context context, boolean isSelected) {
		selected = false;
		this.context = context;
		selected = isSelected;
		width = DisplayUtil.dpToPx(this.context, 8);
		height = DisplayUtil.dpToPx(this.context, 8);
		paint = new Paint();
		paint.setAntiAlias(true);
		// Selected dots get a 4dp radius, which fills the 8dp box edge to edge, while unselected
		// dots get 3dp and leave a 1dp margin.
		if (selected) {
			radius = DisplayUtil.dpToPx(this.context, 4);
			paint.setColor(Color.parseColor(Constants.COLOR_THEME));
		} else {
			radius = DisplayUtil.dpToPx(this.context, 3);
			paint.setColor(Color.parseColor(Constants.COLOR_DOT_NORMAL));
		}
		paint.setStyle(Paint.Style.FILL);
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
	 * context
	 */
	private Context context;

	/**
	 * paint
	 */
	private Paint paint;

	/**
	 * radius
	 */
	private float radius;

	/**
	 * selected
	 */
	private boolean selected;

	public final void draw(Canvas canvas) {
		// The center is (width / 2, height / 2) of the fixed 8dp box, measured from the canvas
		// origin rather than from getBounds().
		canvas.drawCircle(width / 2, height / 2, radius, paint);
	}

	public final int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	public final void setAlpha(int i) {
		paint.setAlpha(i);
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}

	public final void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

}
