/*
 * Reads the active network from ConnectivityManager to classify it or test connectivity, and asks
 * TelephonyManager and WifiManager to switch mobile data and Wi-Fi. No state is kept, so each call
 * queries the system again.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The state of the phone's network, and switching mobile data and Wi-Fi.
 */
public class NetworkUtils {
	private static final int NO_NETWORK = -1;
	private static final int WIFI = 1;
	private static final int CTWAP = 2;
	private static final int CTNET = 3;

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 当前接入点类型：-1 无网络，1 WIFI，2 CTWAP，3 其他移动网络(CTNET)
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return NO_NETWORK;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String apn = info.getExtraInfo();
			// The APN is compared case-insensitively, so CTWAP and ctwap both give 2. Any other or
			// missing APN on mobile gives 3.
			if (apn != null && apn.toLowerCase().equals("ctwap")) {
				return CTWAP;
			}
			return CTNET;
		}
		// An active network of any other type is reported the same as no network.
		return NO_NETWORK;
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An active network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 当前是否使用移动网络(3G) */
	public static boolean is3GNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 打开或关闭移动数据 */
	public static void set3GNetworkStatus(Context context, boolean enabled) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			manager.setDataEnabled(enabled);
		} catch (SecurityException e) {
			// Without the permission the switch is skipped and only logged, and the caller is not
			// told.
			Log.e("NetworkUtils", "mobile data not switched: " + e.getMessage());
		}
	}

	/** 打开或关闭WIFI */
	public static void setWifiStatus(Context context, boolean enabled) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(enabled);
	}
}
