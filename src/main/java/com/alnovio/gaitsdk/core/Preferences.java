/*
 * Stores the SDK's string settings in the private SharedPreferences file "gaitsdk" through a
 * lazily created singleton. SessionRequest writes the session id here, and other code reads it
 * back by key.
 */
package com.alnovio.gaitsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (e.g. the session id under "offerwall/sid"), kept in SharedPreferences.
 */
public final class Preferences {
	private static Preferences instance;
	private final SharedPreferences prefs;

	private Preferences(Context context) {
		// Holds the application context, so the singleton never keeps an Activity alive.
		prefs = context.getApplicationContext().getSharedPreferences("gaitsdk", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls share one instance. Later calls ignore their
	 * context argument.
	 */
	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit() writes to disk synchronously on the calling thread. A value is persisted by the
		// time putString returns.
		prefs.edit().putString(key, value).commit();
	}
}
