/*
 * Reports that one step of an offer is complete. It signs the timestamp, step and offer id
 * together with the session id, sends them with the signature, and posts the server's reply to the
 * app download screen. The reply is first stored in ResponseStore and then placed in a bundle
 * under that store's key, so the receiving screen and later readers see the same result.
 */
package com.alnovio.gaitsdk.core;

import android.os.Bundle;

import com.alnovio.gaitsdk.fragment.AppDownloadFragment;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CompleteTask extends BaseTask {
	private int offerId;
	private int step;
	private String sessionId;
	private String secretKey;

	public CompleteTask (String sessionId, int offerId, int step, String secretKey) {
		this.sessionId = sessionId;
		this.offerId = offerId;
		this.step = step;
		this.secretKey = secretKey;
	}

	/**
	 * Values are signed, not keys: the session id and all values are sorted by compareTo, joined,
	 * then the secret key appended. For values "12", "3", "7" and session id "b", the input is "1237b"
	 * plus the key.
	 */
	private String buildSignature (final String sessionId, final HashMap<String, String> map) {
		final Set<Map.Entry<String, String>> entrySet = map.entrySet();
		// There is one slot more than the map holds, and that slot takes the session id before
		// sorting.
		String[] signedValues = new String[entrySet.size() + 1];
		final StringBuilder builder = new StringBuilder();

		signedValues[0] = sessionId;

		int i = 1;
		for (Map.Entry<String, String> entry : entrySet) {
			signedValues[i++] = entry.getValue();
		}

		// Bubble sort: each pass moves the greatest remaining value to the end, so n shrinks by
		// one per pass; equal values never swap.
		int n = signedValues.length;
		while (n > 1) {
			for (int j = 0; j < n - 1; j++) {
				if (signedValues[j].compareTo(signedValues[j+1]) > 0) {
					String temp = signedValues[j];
					signedValues[j] = signedValues[j+1];
					signedValues[j+1] = temp;
				}
			}
			n--;
		}

		for (int j = 0; j < signedValues.length; j++) {
			builder.append(signedValues[j]);
		}
		builder.append(secretKey);

		// If hashing throws, the empty string is returned and sent as the signature.
		String hash = "";
		try {
			hash = Hasher.hash(builder.toString());
		}
		catch (Exception e) {}

		return hash;
	}

	@Override
	public final void execute() {
		final HashMap<String, String> map = new HashMap<String, String>();
		final HashMap<String, String> signedMap = new HashMap<String, String>();
		final String signature;

		// The timestamp is taken once and reused below, so the signed value and the sent value
		// match; a second call to timestamp() could differ.
		signedMap.put("ts", UrlBuilder.timestamp());
		signedMap.put("step", String.valueOf(step));
		signedMap.put("id", String.valueOf(offerId));
		signature = buildSignature(sessionId, signedMap);

		map.put("sign", signature);
		map.put("ts", signedMap.get("ts"));
		map.put("step", String.valueOf(step));
		map.put("id", String.valueOf(offerId));

		final String url = UrlBuilder.build(sessionId, map, "offerwall/complete");
		ResponseStore.lastResponse = HttpUtil.request(url, null, -1);

		final Bundle bundle = new Bundle();
		bundle.putSerializable(ResponseStore.RESPONSE_KEY, ResponseStore.lastResponse);

		// The download fragment receives message code 1 with the reply bundle; broadcaster is
		// inherited from BaseTask.
		broadcaster.send(AppDownloadFragment.class, 1, bundle);
	}

}
