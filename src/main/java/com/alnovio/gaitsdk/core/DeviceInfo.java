/*
 * Gathers device facts once, at construction: model, SDK level, screen size, Wi-Fi MAC, device or
 * subscriber id, a timestamp in seconds and a rooted flag. It also holds a user id and session id
 * that are set later. The context must be an Activity, because screen size is read through its
 * window.
 */
package com.alnovio.gaitsdk.core;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Calendar;

public final class DeviceInfo {
	private String model;
	private String osName;
	private String deviceId;
	private String sessionId;
	private String userId;
	private String macAddress;
	private String timestamp;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private int rooted;
	private int sdkVersion;

	public DeviceInfo (Context context) {
		this.context = context;

		model = Build.MODEL;
		osName = "android";
		sdkVersion = Build.VERSION.SDK_INT;
		// A context that is not an Activity makes this cast throw ClassCastException.
		screenWidth = DisplayUtil.getScreenWidth((Activity)context);
		screenHeight = DisplayUtil.getScreenHeight((Activity)context);

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff; a missing address
		// becomes a placeholder string.
		macAddress = wifiManager.getConnectionInfo().getMacAddress();
		if (macAddress != null) {
			macAddress = macAddress.replaceAll(":", "");
		}
		else {
			macAddress = "nulll";
		}

		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back from the device id to the subscriber id, then to the same placeholder used
		// for the MAC.
		String id = telManager.getDeviceId();
		if (id != null) {
			deviceId = id;
		}
		else {
			id = telManager.getSubscriberId();
			if (id != null) {
				deviceId = id;
			}
			else {
				deviceId = "nulll";
			}
		}

		// Dividing milliseconds by 1000 gives whole seconds, so 1234567 ms becomes 1234.
		timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		// The root check starts a process and checks files synchronously, on the calling thread.
		if (RootChecker.isRooted()) {
			rooted = 1;
		}
		else {
			rooted = 0;
		}
	}

	/**
	 * 1 if any root test passed, else 0.
	 */
	public int getRooted() {
		return rooted;
	}

	public void setUserId (String userId) {
		this.userId = userId;
	}

	public String getUserId () {
		return this.userId;
	}

	public void setSessionId (String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId () {
		return this.sessionId;
	}

	public String getModel() {
		return model;
	}

	public String getOsName() {
		return osName;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
