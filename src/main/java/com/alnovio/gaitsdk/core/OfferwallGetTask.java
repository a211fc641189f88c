package com.alnovio.gaitsdk.core;

import android.os.Bundle;

import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.fragment.OffersListFragment;

import java.util.HashMap;

/**
 * Obtain task data from the server
 */
public final class OfferwallGetTask extends BaseTask {
	
	/**
	 * Initialize data
	 * 
	 * @param sessionId Session id
	 * @param finalStage selects which message the result is dispatched with
	 */
	public OfferwallGetTask(String sessionId, boolean finalStage) {
		// The caller decides which of the two result messages this task dispatches.
		this.sessionId = sessionId;
		this.finalStage = finalStage;
	}
	
	/**
	 * Session id
	 */
	private String sessionId;
	
	/**
	 * Selects which message the result is dispatched with
	 */
	private boolean finalStage;
	
	/**
	 * Runs one offerwall/get request and sends the parsed result to OffersListFragment.
	 */
	@Override
	public final void execute() {
		// Initialize parameters
		HashMap<String, String> params = new HashMap<String, String>();
		// The ts parameter is taken fresh on every run, not when the task is built.
		params.put("ts", UrlBuilder.getTimestamp());
		String url = UrlBuilder.buildUrl(sessionId, params, "offerwall/get");
		// The result is kept in the shared ResponseStore and also copied into the bundle below.
		ResponseStore.lastResponse = HttpUtil.request(url, Offer.class, 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ResponseStore.RESPONSE_KEY,
				ResponseStore.lastResponse);
		// Both branches send the same bundle and differ only in the message code.
		if (finalStage) {
			broadcaster.send(OffersListFragment.class, 3, bundle);
		} else {
			broadcaster.send(OffersListFragment.class, 1, bundle);
		}
	}

}
