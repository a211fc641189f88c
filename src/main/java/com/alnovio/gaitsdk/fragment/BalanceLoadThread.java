/*
 * Background thread that waits 150 ms, then submits an OfferwallInfoTask with the owner's sid and
 * a fresh timestamp; an interrupt during the wait skips the request.
 */
package com.alnovio.gaitsdk.fragment;

import com.alnovio.gaitsdk.core.OfferwallInfoTask;
import com.alnovio.gaitsdk.core.UrlBuilder;

final class BalanceLoadThread extends Thread
{
	final OfferWallFragment	owner;

	BalanceLoadThread(OfferWallFragment fragment)
	{
		super();
		owner = fragment;
	}

	@Override
	public final void run()
	{
		try
		{
			sleep(150L);
			OfferwallInfoTask task = new OfferwallInfoTask(owner.sid, UrlBuilder.getTimestamp());
	        owner.execute(task);  
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
