/*
 * Shows every adapter item as a child laid out left to right, at its measured width. onLayout
 * shifts the children by scrollX, and the gesture detector moves scrollX during drags. A tap is
 * matched to the child under the finger. Any adapter change discards the children so the next
 * layout rebuilds them all, with no view recycling.
 */
package com.alnovio.gaitsdk.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right that scrolls sideways by dragging. A tap on an item calls the
 * OnItemClickListener with the item's adapter position; a data change rebuilds the items.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * The horizontal scroll offset in pixels. It is kept between 0 and maxScrollX.
	 */
	private int scrollX = 0;
	/**
	 * Recomputed on every layout, so a drag can only be clamped against the last measured content
	 * width.
	 */
	private int maxScrollX = 0;
	private final GestureDetector gestureDetector;

	/**
	 * Both notifications trigger a full rebuild, since children are created only when none exist.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontialListView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN is required for the detector to go on to report the scroll
				// and tap events that follow it.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops a scrolling parent from taking over the gesture once a sideways drag
				// starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left. For example, scrollX 0 with
				// distanceX -30 clamps to 0, and scrollX 40 with maxScrollX 50 and distanceX 20
				// clamps to 50.
				scrollX = Math.max(0, Math.min(maxScrollX, scrollX + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position, because every adapter
						// item is a child, added in adapter order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detaches the observer from the previous adapter so its data changes no longer reset
			// this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The new adapter must not be null.
		adapter.registerDataSetObserver(observer);
		reset();
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported. There is never a selected view, and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		// Removing without a layout pass lets the requested layout, through onLayout, create fresh
		// children from the adapter.
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		// Children are created only when none exist, so a scroll relayout reuses them and only
		// reset() picks up new data.
		if (getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
				// The width is unconstrained, so each item takes its natural width. The height is
				// capped at this view's height.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			}
		}
		// Children start left of the edge by the scroll offset and are placed edge to edge. All of
		// them are laid out, visible or not.
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The content width minus the view width. For example, three 100 px items in a 250 px view
		// give 300 - 250 = 50, and content narrower than the view gives 0.
		maxScrollX = Math.max(0, x + scrollX - (right - left));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | makes the detector and the children both see every event, so
		// drags and child touches both work.
		return gestureDetector.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}
}
