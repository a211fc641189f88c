/*
 * Logs formatted info messages under one tag when both the info level and the global switch are
 * on. The static block turns on info, debug and verbose, while error and warn stay off.
 */
package com.alnovio.gaitsdk.core;

import android.util.Log;

public final class Logger {
	private static boolean errorEnabled = false;
	private static boolean warnEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean verboseEnabled = false;
	private static boolean loggingEnabled = true;

	private static String tag = "GaitSdk";

	static {
		infoEnabled = true;
		debugEnabled = true;
		verboseEnabled = true;
	}

	public static void info (final String msg, final Object ... args) {
		if (infoEnabled && loggingEnabled) {
			// String.format throws if msg has a format specifier with no matching argument, such
			// as info("%d") with no args.
			Log.i(tag, String.format(msg, args));
		}
	}

	public static void setLoggingEnabled (boolean enabled) {
		loggingEnabled = enabled;
	}
}
