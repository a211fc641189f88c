package com.alnovio.gaitsdk.core;

import android.os.Environment;

public final class Constants {
	/**
	 * Load states in order from idle to done. They are plain ints rather than an enum, so callers
	 * compare them by value.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_LOADING = 1;
	public static int STATE_LOADED = 2;
	public static int STATE_FAILED = 3;
	public static int STATE_CANCELLED = 4;
	public static int STATE_DONE = 5;
	/**
	 * Both paths name the same external-storage folder. The prefix form ends in a slash, so a file
	 * name can be appended to it directly.
	 */
	public static String DOWNLOAD_APK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gait_cache/download_apk";
	public static String DOWNLOAD_APK_DIR_PREFIX = Environment.getExternalStorageDirectory().getPath() + "/gait_cache/download_apk/";

	public static String COLOR_WHITE = "#ffffff";
	public static String COLOR_OFF_WHITE = "#f8f8f8";
	public static String COLOR_BLACK = "#000000";
	public static String COLOR_LIGHT_GRAY = "#e0e0e0";
	public static String COLOR_LIGHTER_GRAY = "#eaeaea";
	public static String COLOR_GRAY = "#a8a8a8";
	public static String COLOR_ORANGE = "#f89f32";
	public static String COLOR_SILVER = "#c8c8c8";
	public static String COLOR_MINT = "#64F9CA";
	public static String COLOR_SLATE = "#ADB4BE";
	public static String COLOR_PALE_GRAY = "#dddddd";
	public static String COLOR_SMOKE = "#f1f1f1";
	public static String COLOR_NEAR_BLACK = "#1a1a1a";
	/** Title bar, selected dot, badges of the current step (the back arrow's orange). */
	public static String COLOR_THEME = "#f89f32";
	/** Text on theme-coloured badges and the arrow over the selected offer. */
	public static String COLOR_ACCENT = "#ffffff";
	public static String COLOR_DOT_NORMAL = "#c8c8c8";
	public static String COLOR_REWARD_ICON_BACKGROUND = "#a8a8a8";
	public static String COLOR_BADGE_LIGHT = "#e0e0e0";
	public static String COLOR_TEXT_THEMED = "#f89f32";
	public static String COLOR_TEXT_NORMAL = "#7a7a7a";
	public static String COLOR_TAB_BAR_BACKGROUND = "#f8f8f8";
	public static String COLOR_ITEM_BACKGROUND = "#ffffff";

	/**
	 * View ids from 101 to 112. A CODE_ field is named only by its number.
	 */
	public static int ID_APP_ICON = 101;
	public static int ID_APP_NAME = 102;
	public static int ID_APP_DESCRIPTION = 103;
	public static int ID_STEPS = 104;
	public static int CODE_105 = 105;
	public static int ID_APPLY_TIP = 106;
	public static int ID_SCREENSHOT_PAGER = 107;
	public static int ID_SCREENSHOT = 108;
	public static int ID_PAGE_DOTS = 109;
	public static int CODE_110 = 110;
	public static int CODE_111 = 111;
	public static int CODE_112 = 112;

	/** Child ids of RewardIconLayout; HorizontialAdapter finds them by these ids. */
	public static int ID_ICON = 110;
	public static int ID_VALUE = 111;
	public static int ID_TRIANGLE = 112;
}
