/*
 * Counts the time a package spends in the foreground, as a task run every 5 seconds for one url.
 * On each run it adds a tick and checks whether the package is in the foreground. Each hit adds 5
 * seconds to the elapsed time stored in AdStateStore. The task cancels its own future through
 * service.tasks, either when the required duration is reached or after 5 minutes with no hit. For
 * this to work, AdService must have stored the future under the url before the first run.
 */
package com.alnovio.gaitsdk.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alnovio.gaitsdk.core.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

final class AppMonitorTask implements Runnable {
	final AdService service;
	private String packageName;
	private String url;
	private int durationSeconds;
	/**
	 * Number of runs in which the package was found in the foreground.
	 */
	int hitCount;
	/**
	 * Number of runs so far, found or not.
	 */
	int elapsedTicks;

	public AppMonitorTask(AdService service, String packageName, String url,
			int time) {
		this.service = service;
		this.packageName = packageName;
		this.url = url;
		this.durationSeconds = time;
		this.hitCount = 0;
		this.elapsedTicks = 0;
	}

	// Checks the packages of foreground processes (or the top task on older systems)
	private static boolean isPackageForeground(AdService service,
			String packageName) {
		String[] foregroundPackages;

		// Newer systems look at every foreground process; older ones look only at the top activity
		// of the most recent task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			ActivityManager activityManager = (ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE);
			Set packages = new HashSet();
			for (ActivityManager.RunningAppProcessInfo processInfo : activityManager
					.getRunningAppProcesses()) {
				// Every package in a foreground process counts.
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					packages.addAll(Arrays
							.asList(processInfo.pkgList));
				}
			}
			foregroundPackages = (String[]) packages.toArray(new String[packages.size()]);
		} else {
			ActivityManager mActivityManager = (ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager
					.getRunningTasks(1);
			foregroundPackages = new String[1];
			foregroundPackages[0] = runningTaskInfo
					.get(0).topActivity.getPackageName();
		}
		if (foregroundPackages != null) {
			int i = 0;
			for (int j = foregroundPackages.length; i < j; i++) {
				if (foregroundPackages[i].equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	// Checks the package of the top activity of the most recent task
	private static boolean isTopActivityPackage(AdService service,
			String packageName) {
		ActivityManager mActivityManager = (ActivityManager) service
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager
				.getRunningTasks(1);
		if (runningTaskInfo.size() > 0) {
			String topPackage = runningTaskInfo
					.get(0).topActivity.getPackageName();
			return packageName.equals(topPackage);
		}
		return false;
	}

	@Override
	public final void run() {
		elapsedTicks++;
		// At 5 seconds per tick, this reaches 300000 ms on tick 60. The task then stops only if
		// the package has never been seen in the foreground.
		if (elapsedTicks * 5000 >= 5 * 60 * 1000) {
			if (hitCount <= 0) {
				((ScheduledFuture) service.tasks.get(url)).cancel(true);
			}
		}
		// From Lollipop on, foreground processes are checked; below that, the top task is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? isPackageForeground(this.service,
				this.packageName) : isTopActivityPackage(this.service,
				this.packageName)) {
			Log.v("service", "istop");
			hitCount++;
			int result = hitCount * 5;
			AdStateStore.elapsedMap.put(url, result);
			// When the hits cover the duration, the url is marked done and monitoring stops. For
			// example, a duration of 30 seconds is met on the 6th hit, since 6 × 5000 ≥ 30000.
			if (hitCount * 5000 >= 1000 * durationSeconds) {
				AdStateStore.statusMap.put(url, Constants.STATE_CANCELLED);
				((ScheduledFuture) service.tasks.get(url)).cancel(true);
			}
		}
	}
}
