/*
 * Paints a rounded rectangle sized to whatever bounds it is given, in one of two modes. The
 * three-argument constructor fills one rectangle in one color with a caller-chosen radius. The
 * two-color constructor fixes the radius at 15 and paints a second rectangle, inset by 3 pixels,
 * over the first, so the outer color shows as a thin border. setBounds must run before draw,
 * because it builds both rectangles that draw uses.
 */
package com.alnovio.gaitsdk.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundRectDrawable extends Drawable {
    private RectF outerRect;
    private Paint paint;
    private RectF innerRect;
    private String strokeColor;
    private float strokeWidth = 1.0F;
    private boolean doubleStroke = false;
    private float radius;
    private String innerColor;

    public RoundRectDrawable(String strokeColor, float strokeWidth, float radius) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.radius = radius;
    }

    public RoundRectDrawable(String strokeColor, String innerColor) {
        this.strokeColor = strokeColor;
        this.innerColor = innerColor;
        this.radius = 15.0F;
        this.doubleStroke = true;
    }

    /**
     * Builds a new anti-aliased Paint on each call and keeps it in the paint field. The color
     * string goes through Color.parseColor, which throws on a string it cannot read.
     */
    private Paint createPaint(String color) {
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor(color));
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        return this.paint;
    }


    @Override
    public final void draw(Canvas canvas) {
        if (!this.doubleStroke) {
            canvas.drawRoundRect(this.outerRect, this.radius, this.radius, createPaint(this.strokeColor));
        } else {
            // The outer rectangle goes down first and the inset inner one is painted over it;
            // reversing the order would cover the border.
            canvas.drawRoundRect(this.outerRect, this.radius, this.radius, createPaint(this.strokeColor));
            canvas.drawRoundRect(this.innerRect, this.radius, this.radius, createPaint(this.innerColor));
        }
    }

    @Override
    public final int getOpacity() {
        return 0;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Nothing is changed until draw has created a paint.
        if (this.paint != null) {
            this.paint.setAlpha(alpha); }
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.outerRect = new RectF(left, top, right, bottom);
        // The inner rectangle sits 3 pixels in from each edge: for bounds 0,0,100,40 it spans 3,3
        // to 97,37.
        this.innerRect = new RectF(left + 3, top + 3, right - 3, bottom - 3);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        if (this.paint != null) {
            this.paint.setColorFilter(colorFilter);
        }
    }
}
