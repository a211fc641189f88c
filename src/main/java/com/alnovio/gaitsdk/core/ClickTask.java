/*
 * Reports a click on an offer. It sends the current timestamp and the offer id under the session,
 * then keeps the reply in ResponseStore for later readers.
 */
package com.alnovio.gaitsdk.core;

import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;

import java.util.HashMap;

public final class ClickTask extends BaseTask {
	private String sessionId;
	private int offerId;

	public ClickTask (String sessionId, int offerId) {
		this.sessionId = sessionId;
		this.offerId = offerId;
	}

	@Override
	public final void execute() {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("ts", UrlBuilder.timestamp());
		map.put("id", String.valueOf(offerId));

		// Unlike CompleteTask, no signature is added to these parameters.
		final String url = UrlBuilder.build(sessionId, map, "offerwall/click");
		ResponseStore.lastResponse = HttpUtil.request(url, null, -1);
	}
}
