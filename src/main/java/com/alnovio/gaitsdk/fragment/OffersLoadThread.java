/*
 * Background thread started by OffersListFragment.onCreate: it waits 200 ms, then submits the
 * first OfferwallGetTask for the owner's sid; an interrupt during the wait skips the request.
 */
package com.alnovio.gaitsdk.fragment;

import com.alnovio.gaitsdk.core.Logger;
import com.alnovio.gaitsdk.core.OfferwallGetTask;

final class OffersLoadThread extends Thread
{
	final OffersListFragment	owner;

	OffersLoadThread(OffersListFragment fragment)
	{
		super();
		owner = fragment;
	}

	@Override
	public final void run()
	{
		try
		{
			sleep(200L);
			Logger.info("Get OffersWall", new Object[0]);
		    OfferwallGetTask task = new OfferwallGetTask(owner.sid, false);
	        owner.execute(task);  
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
