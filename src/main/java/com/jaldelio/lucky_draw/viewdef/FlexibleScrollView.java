/*
 * Scroll view that lets its content travel up to 50 dp past the top or bottom edge. Every
 * constructor calls init, which converts that distance to pixels once. overScrollBy swaps that
 * pixel value in for the vertical overscroll limit and leaves the horizontal one as given.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ScrollView;

public class FlexibleScrollView extends ScrollView {
    public static final int MAX_DISTANCE = 50;
    int maxdistance;
    Context context;

    public FlexibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlexibleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FlexibleScrollView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a density of 2.0 gives 100 px, and because the cast drops fractions, 0.75
        // gives 37 px.
        maxdistance = (int) (metrics.density * MAX_DISTANCE);
        Log.e("dis", maxdistance + "");
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxdistance, isTouchEvent);
    }

}
