/*
 * Reports a tab tap by its zero-based index.
 */
package com.alnovio.gaitsdk.myInterface;

/**
 * Told the index of the tab the user tapped.
 */
public interface OnTabSelectListener {
	void onTabSelected(int index);
}
