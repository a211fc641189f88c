package com.alnovio.gaitsdk.core;

import android.os.Bundle;

import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.fragment.OfferWallFragment;

import java.util.HashMap;

/**
 * The task used to obtain details of the reward
 */
public final class OfferwallInfoTask extends BaseTask {

	/**
	 * Initialize data
	 * 
	 * @param sessionId
	 *            Session id
	 * @param timestamp
	 *            value sent as the ts parameter
	 */
	public OfferwallInfoTask(String sessionId, String timestamp) {
		// The timestamp is fixed here, so a task that is run again sends the same ts value.
		this.sessionId = sessionId;
		this.timestamp = timestamp;
	}

	/**
	 * Session id
	 */
	private String sessionId;

	/**
	 * Value sent as the ts parameter
	 */
	private String timestamp;

	/**
	 * Fetches reward details into Product and returns them to OfferWallFragment, not to
	 * OffersListFragment.
	 */
	@Override
	public final void execute() {
		// Initialize parameters
		HashMap<String, String> params = new HashMap<String, String>();
		// This uses the caller's timestamp instead of UrlBuilder.getTimestamp().
		params.put("ts", timestamp);
		String url = UrlBuilder.buildUrl(sessionId, params, "offerwall/info");
		// The result replaces the shared lastResponse that the other offerwall tasks also use.
		ResponseStore.lastResponse = HttpUtil.request(url, Product.class, 2);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ResponseStore.RESPONSE_KEY,
				ResponseStore.lastResponse);
		// Pass the obtained data back to the page
		broadcaster.send(OfferWallFragment.class, 1, bundle);
	}
}
