// Stand-in for Android-PullToRefresh's PullToRefreshGridView (com.handmark.pulltorefresh.library), a library project no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid whose refresh ends by redrawing its cells from the adapter's new data. */
public class PullToRefreshGridView extends GridView {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's version also closes its refresh header; there is none here.
     */
    public void onRefreshComplete() {
        invalidateViews();
    }
}
