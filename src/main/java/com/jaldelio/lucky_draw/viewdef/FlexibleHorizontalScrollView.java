/*
 * Horizontal scroll view that lets its content be dragged or flung up to 50 dp past either side
 * edge. Each of the three constructors calls init, which converts that distance to pixels once.
 * overScrollBy then hands that pixel value to the framework in place of the horizontal limit it
 * was given.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.HorizontalScrollView;

public class FlexibleHorizontalScrollView extends HorizontalScrollView {
    public static final int MAX_DISTANCE = 50;
    int maxdistance;
    Context context;

    public FlexibleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlexibleHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FlexibleHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast drops fractions, so a density of 1.5 gives 75 px and a density of 2.0 gives 100
        // px.
        maxdistance = (int) (metrics.density * MAX_DISTANCE);
        Log.e("dis", maxdistance + "");
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the horizontal limit is replaced here. The vertical limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxdistance,
                maxOverScrollY, isTouchEvent);
    }
}
