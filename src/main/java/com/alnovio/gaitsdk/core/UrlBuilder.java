/*
 * Builds every SDK request URL from the base URL, the path, the sid first, and then each
 * parameter. Values are URL-encoded; keys are not.
 */
package com.alnovio.gaitsdk.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the offer wall's request URLs: {server.url}/{path}?sid={sid}&{params}.
 */
public final class UrlBuilder {

	private static String baseUrl() {
		// The system property "server.url" overrides the built-in base URL. The base must not end
		// with '/', because build adds one.
		return System.getProperty("server.url", "http://game.example");
	}

	/**
	 * Seconds since the epoch, the unit of the steps' start_time.
	 */
	public static String getTimestamp() {
		// Integer division drops the milliseconds. For example, 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String timestamp() {
		return getTimestamp();
	}

	public static String build(String sid, HashMap<String, String> params, String path) {
		StringBuilder url = new StringBuilder(baseUrl()).append('/').append(path);
		// A null sid becomes an empty value. build(null, {ts=5}, "offerwall/session") gives
		// {base}/offerwall/session?sid=&ts=5.
		url.append("?sid=").append(sid == null ? "" : encode(sid));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Parameter order follows the HashMap's iteration, so it is not fixed. Keys must
			// already be URL-safe.
			url.append('&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		return url.toString();
	}

	public static String buildUrl(String sid, HashMap<String, String> params, String path) {
		return build(sid, params, path);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported, the value goes into the URL unencoded.
			return value;
		}
	}
}
