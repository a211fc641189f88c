/*
 * List view whose rows can be pulled up to 50 dp past the first or last row. Every constructor
 * calls init, which converts that distance to pixels. overScrollBy then passes that pixel value to
 * the framework in place of the vertical limit it received, leaving the horizontal limit as given.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;

public class FlexibleListView extends ListView {

    public static final int MAX_DISTANCE = 50;
    int maxdistance;
    Context context;

    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlexibleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FlexibleListView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result is truncated to whole pixels, so a density of 3.0 gives 150 px and a density
        // of 1.33 gives 66 px.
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
