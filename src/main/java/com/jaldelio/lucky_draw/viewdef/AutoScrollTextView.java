/*
 * Draws its own text at an x position that moves two pixels left each frame, and redraws
 * continuously once started. init must run before startScroll, because until init sets the paint,
 * onDraw falls back to plain TextView drawing.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that scrolls its text from right to left across the screen, over and over.
 */
public class AutoScrollTextView extends TextView {
    private static final float STEP = 2f;

    private Paint paint;
    private String text = "";
    private float textLength;
    private float viewWidth;
    private float step;
    private float y;
    private boolean isStarting;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the text against the screen width; call before startScroll. */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = getText().toString();
        textLength = paint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0 && windowManager != null) {
            // Before layout getWidth is 0, so the screen width is used instead.
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        // Starting step at textLength puts the text's left edge at viewWidth, just off the right
        // side.
        step = textLength;
        y = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawText(text, viewWidth + textLength - step, y, paint);
        if (isStarting) {
            step += STEP;
            // Once step passes viewWidth + 2 * textLength, x is below -textLength and the text is
            // fully off the left edge, so it restarts at the right.
            if (step > viewWidth + textLength * 2) {
                step = textLength;
            }
            invalidate();
        }
    }
}
