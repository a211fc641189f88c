/*
 * Spends coins by sending the amount and consume type under the session. The reply is stored in
 * ResponseStore, and the caller's Handler then gets either the new balance or a failure message.
 */
package com.alnovio.gaitsdk.core;

import android.os.Handler;
import android.os.Message;

import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.net.Result;

import java.util.HashMap;

public final class ConsumeTask extends BaseTask {
	private long coinAmount;
	private String sessionId;
	private String consumeType;
	private Handler handler;

	public ConsumeTask (String sessionId, long coinAmount, final String consumeType, final Handler handler) {
		this.sessionId = sessionId;
		this.coinAmount = coinAmount;
		this.consumeType = consumeType;
		this.handler = handler;
	}

	@Override
	public final void execute() {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("ts", UrlBuilder.timestamp());
		map.put("type", consumeType);
		map.put("coin", String.valueOf(coinAmount));

		final String url = UrlBuilder.build(sessionId, map, "offerwall/consume");
		// The reply is parsed as a Product, whose balance is what the success message carries.
		ResponseStore.lastResponse = HttpUtil.request(url, Product.class, 3);

		final Result result = ResponseStore.lastResponse;
		// Success needs a non-null reply with error code 0; anything else, including a failed
		// request, sends the empty message 2.
		if (result != null && result.error == 0) {
			Message msg = new Message();
			// Message 1 carries the balance in obj. The handler is used on both paths, so it must
			// not be null.
			msg.what = 1;
			msg.obj = ((Product) result.data).getBalance();
			handler.sendMessage(msg);
		}
		else {
			handler.sendEmptyMessage(2);
		}
	}
}
