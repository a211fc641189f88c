/*
 * Takes the width from the measure spec and sets the height that keeps the drawable's proportions.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is given, whose height follows the picture's aspect ratio.
 */
public class AspectRatioHeightImageView extends ImageView {

	public AspectRatioHeightImageView(Context context) {
		super(context);
	}

	public AspectRatioHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// E.g. a 400x200 picture in a 1080-pixel width measures 1080x540. Integer division
			// drops any fraction.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			// Without a drawable, or with one that has no intrinsic size such as a plain colour,
			// normal ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
