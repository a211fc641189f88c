/*
 * Holds per-url monitoring results in static maps that AppMonitorTask writes and other code reads.
 */
package com.alnovio.gaitsdk.android;

import com.alnovio.gaitsdk.core.Constants;

import java.util.HashMap;
import java.util.Map;

public final class AdStateStore {
	protected static Map statusMap = new HashMap();
	protected static Map elapsedMap = new HashMap();

	/**
	 * True only once the url's status has been set to STATE_CANCELLED.
	 */
	public static boolean isDone(String url) {
		return (statusMap.get(url) != null)
				&& ((Integer) statusMap.get(url))
						.equals(Constants.STATE_CANCELLED);
	}

	/**
	 * Returns the seconds counted in the foreground, or 0 for an unseen url.
	 */
	public static int getElapsed(String url) {
		return elapsedMap.get(url) != null ? (Integer) elapsedMap.get(url) : 0;
	}
}
