/*
 * Reads the installed app's versionCode from the package manager, answering 0 when the lookup of
 * the app's own package fails.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CTGameConstans {

	/** 客户端版本号(versionCode) */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
