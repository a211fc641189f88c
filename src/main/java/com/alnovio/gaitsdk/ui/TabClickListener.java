package com.alnovio.gaitsdk.ui;

import android.view.View;

/**
 * A listener is used to respond to tab click events
 */
final class TabClickListener implements View.OnClickListener {

	/**
	 * Creates the listener for the given tab bar
	 * 
	 * @param tabBarLayout
	 */
	TabClickListener(TabBarLayout tabBarLayout) {
		this.owner = tabBarLayout;
	}

	/**
	 * tabBarLayout
	 */
	final TabBarLayout owner;

	/**
	 * setListener must be called before any tab is clicked, since listener is used without a null
	 * check.
	 */
	public final void onClick(View v) {
		// When tabs are clicked, the index of the click is obtained from the TAG, and the listener is notified
		owner.listener.onTabSelected((Integer) v.getTag());
	}

}
