/*
 * Converts sizes for the current display: screen width and height in pixels, dp to pixels, and a
 * default text size in pixels.
 */
package com.alnovio.gaitsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {
	/**
	 * Shared and refilled by each screen-size call, then read right after filling.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	public static int getScreenWidth (final Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public static int getDefaultTextSize (Context context) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Gives 14 scaled pixels rounded to nearest: at scale 1.5 that is 21 + 0.5 = 21.5, which
		// becomes 21.
		return (int)(14 * scale + 0.5f);
	}

	public static int dpToPx (final Context context, final float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Truncates instead of rounding: 10 dp at density 1.5 gives 15, and 3 dp at 1.75 gives 5
		// (from 5.25).
		return (int) (dp * scale);
	}

	public static int getScreenHeight (final Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
}
