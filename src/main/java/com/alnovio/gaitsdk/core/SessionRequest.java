/*
 * Runs on the SDK's task thread. It builds a signed session URL, sends the request, and parses the
 * reply as a Product. If the reply has a sid, it is saved in Preferences before the listener is
 * told, so a listener reading "offerwall/sid" sees the new value.
 */
package com.alnovio.gaitsdk.core;

import android.os.Bundle;

import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.net.Result;

import java.util.HashMap;

/**
 * Opens a session for the app key and stores the session id under "offerwall/sid". The listener
 * gets 1 with "session_id" on success, 10086 on failure.
 */
public final class SessionRequest extends BaseTask {
	private String key;
	private String secret;
	private ActionListener listener;

	public SessionRequest(String key, String secret, ActionListener listener) {
		this.key = key;
		this.secret = secret;
		this.listener = listener;
	}

	@Override
	public final void execute() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("ts", UrlBuilder.getTimestamp());
		if (secret != null) {
			try {
				// The sign covers the key, the timestamp and the secret, concatenated with no
				// separator. For example, key "abc", ts "1000" and secret "s" hash "abc1000s". A
				// null secret sends no sign, and a hashing exception also leaves the request
				// unsigned.
				map.put("sign", Hasher.hash(key + map.get("ts") + secret));
			} catch (Exception e) {}
		}
		// An empty sid is passed because no session exists yet, which yields "?sid=&key=…".
		Result result = HttpUtil.request(UrlBuilder.build("", map, "offerwall/session"), Product.class, 1);
		// A null result, a non-zero error, or a reply without a sid all take the 10086 branch with
		// an empty Bundle.
		if (result != null && result.error == 0 && ((Product) result.data).getSid() != null) {
			String sid = ((Product) result.data).getSid();
			preferences.putString("offerwall/sid", sid);
			Bundle bundle = new Bundle();
			bundle.putString("session_id", sid);
			listener.onTaskResult(1, bundle);
		} else {
			listener.onTaskResult(10086, new Bundle());
		}
	}
}
