/*
 * Extends ListView with a pull-to-refresh header and an optional load-more footer. Each moves
 * through its own states. The header state is changed by onTouchEvent and reset by
 * onRefreshComplete. The loadingMore flag is set by onScrollStateChanged and cleared by
 * onLoadMoreComplete. Callers must enable each feature and must call the matching complete method,
 * or that feature stays blocked.
 */
package com.alnovio.gaitsdk.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.DisplayUtil;

/**
 * A ListView with a pull-down header (position 0, so adapter items start at 1) and an optional
 * "load more" footer. Pulling the header fully into view and releasing calls onRefresh until
 * onRefreshComplete; coming to rest at the end calls onLoadMore until onLoadMoreComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: DONE hides the header, PULL and RELEASE follow the drag, and REFRESHING keeps
	 * the header open and ignores touches.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final LinearLayout header;
	private final TextView headerText;
	private final TextView footer;
	private final int headerHeight;
	private OnRefreshListener listener;
	private boolean pullEnabled = false;
	private boolean loadMoreEnabled = false;
	private boolean loadingMore = false;
	private int state = DONE;
	/**
	 * The touch Y where the pull started, or -1 when no pull is being tracked.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		// 50 dp, for example 100 px at a density of 2. The footer uses the same height.
		headerHeight = DisplayUtil.dpToPx(context, 50);
		header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// A top padding equal to minus the header's height pushes the header out of view.
		// setState(DONE) restores this.
		header.setPadding(0, -headerHeight, 0, 0);
		// Added as a non-selectable header, so it occupies position 0 and shifts adapter positions
		// by one.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setHeight(headerHeight);
		// The footer text "加载更多" ("load more") is also restored by onLoadMoreComplete.
		footer.setText("加载更多");
		setState(DONE);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void enablePullRefresh() {
		pullEnabled = true;
	}

	public void enableLoadMore() {
		// The flag keeps repeated calls from adding the footer more than once.
		if (!loadMoreEnabled) {
			loadMoreEnabled = true;
			addFooterView(footer, null, false);
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		// Until this is called, no further onLoadMore fires, even at the end of the list.
		loadingMore = false;
		footer.setText("加载更多");
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE:
			headerText.setText("松开刷新");
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			headerText.setText("正在刷新…");
			break;
		case DONE:
			header.setPadding(0, -headerHeight, 0, 0);
			// fall through
		default:
			headerText.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the ListView, so a new pull cannot start until
		// onRefreshComplete.
		if (pullEnabled && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracks a pull only when the first row, the header, is visible. Otherwise the
				// drag is a normal scroll.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top during the same drag, the pull starts from that
				// point instead of from the finger's original position.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header follows half the finger's travel.
					int pull = Math.max(0, (int) (ev.getY() - startY) / 2);
					header.setPadding(0, pull - headerHeight, 0, 0);
					setState(pull >= headerHeight ? RELEASE : PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only a drag that reached RELEASE starts a refresh. A shorter pull snaps the
				// header back to hidden.
				if (state == RELEASE) {
					setState(REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				break;
			}
		}
		// Always passes the event on, so the list still scrolls and handles taps while the header
		// moves.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once the list stops at its last row, with getCount() including the header and
		// footer. loadingMore blocks repeats until onLoadMoreComplete.
		if (loadMoreEnabled && !loadingMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footer.setText("正在加载…");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
