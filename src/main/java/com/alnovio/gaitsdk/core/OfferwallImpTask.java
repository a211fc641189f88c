package com.alnovio.gaitsdk.core;

import android.os.Bundle;

import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.fragment.OffersListFragment;

import java.util.HashMap;

/**
 * Sends the offerwall/imp request to the server
 */
public final class OfferwallImpTask extends BaseTask {

	/**
	 * Initialize data
	 * 
	 * @param sessionId
	 *            Session id
	 */
	public OfferwallImpTask(String sessionId) {
		// Unlike the other tasks, this one takes no timestamp or stage; ts is read when the task
		// runs.
		this.sessionId = sessionId;
	}

	/**
	 * Session id
	 */
	private String sessionId;

	/**
	 * Sends offerwall/imp with no result class and returns whatever comes back to
	 * OffersListFragment.
	 */
	@Override
	public final void execute() {
		// Initialize parameters
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ts", UrlBuilder.getTimestamp());
		String url = UrlBuilder.buildUrl(sessionId, params, "offerwall/imp");
		// This overwrites ResponseStore.lastResponse, which the other offerwall tasks also write.
		ResponseStore.lastResponse = HttpUtil.request(url, null, -1);
		Bundle bundle = new Bundle();
		// Returns the data to the page
		bundle.putSerializable(ResponseStore.RESPONSE_KEY,
				ResponseStore.lastResponse);
		broadcaster.send(OffersListFragment.class, 2, bundle);
	}

}
