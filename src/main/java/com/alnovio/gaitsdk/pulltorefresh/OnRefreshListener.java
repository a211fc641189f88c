/*
 * Implemented by the screen that owns a PullToRefreshListView to start a reload or fetch the next
 * page.
 */
package com.alnovio.gaitsdk.pulltorefresh;

/**
 * Callbacks of PullToRefreshListView: the list was pulled down past its header, or scrolled to
 * its end.
 */
public interface OnRefreshListener {
	void onRefresh();

	void onLoadMore();
}
