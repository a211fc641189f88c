/*
 * Draws a circular progress indicator: setMax and setProgress store their value and post a redraw,
 * which may come from any thread, and onDraw paints a grey ring, an arc for the progress share
 * swept clockwise from the top, and the whole percent as centred text.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a grey ring with the progress drawn over it as an arc, and the percent in
 * the middle.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is a tenth of the shorter side, at least 4 px, and the radius is pulled in by
		// half of it so the stroke stays inside the view: a 200×100 view gives a ring of 10 and a
		// radius of 45.
		float ringWidth = Math.max(4, Math.min(getWidth(), getHeight()) / 10f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Whole percent only, so progress 1 of max 3 gives 33 and a 118.8° sweep; a max of zero or
		// less draws no arc and shows 0%.
		int percent = max > 0 ? progress * 100 / max : 0;
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the text sits centred on cy.
		canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
