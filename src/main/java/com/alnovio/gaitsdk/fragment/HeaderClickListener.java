/*
 * Click handler for the title bar's indicator: each click asks the host activity's BrowserCallback
 * to finish the browser.
 */
package com.alnovio.gaitsdk.fragment;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener
{
	final OfferWallFragment	owner;

	HeaderClickListener(OfferWallFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public final void onClick(View v)
	{
		owner.callback.finishBrowser();
	}
}
