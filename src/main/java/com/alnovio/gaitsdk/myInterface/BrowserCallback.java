/*
 * The host activity implements this so the offer wall fragments can change which fragment is
 * shown, pop the back stack, or close the screen.
 */
package com.alnovio.gaitsdk.myInterface;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activity that hosts the offer wall fragments.
 */
public interface BrowserCallback {
	void showOfferFragment();

	void switchFragment(Fragment fragment);

	void finishBrowser();

	void setCurrentFragment(Fragment fragment);

	void popFragment();
}
