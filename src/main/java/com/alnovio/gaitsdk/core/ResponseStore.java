/*
 * Keeps the last server reply from the tasks in one static field, plus the bundle key used to pass
 * it on.
 */
package com.alnovio.gaitsdk.core;

import com.alnovio.gaitsdk.net.Result;

public final class ResponseStore {
	public static String RESPONSE_KEY = "Response";
	/**
	 * Each task overwrites this field, and it is package-private, so only code in this package
	 * reads it.
	 */
	static Result lastResponse;
}
