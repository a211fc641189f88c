/*
 * Posted one second after a load-more request; it only ends the list's load-more state and fetches
 * nothing.
 */
package com.alnovio.gaitsdk.fragment;

final class ListRefreshRunnable implements Runnable
{
	final OffersListFragment	owner;

	ListRefreshRunnable(OffersListFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public final void run()
	{
		owner.offersListView.onLoadMoreComplete();
	}
}
