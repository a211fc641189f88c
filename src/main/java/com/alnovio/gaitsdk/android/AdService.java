/*
 * Starts one repeating AppMonitorTask per url named in a start intent, on a shared pool of three
 * threads. Each scheduled future is kept in tasks under its url. The monitor task later reads that
 * map to cancel itself.
 */
package com.alnovio.gaitsdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdService extends Service {
	private String name;
	private String url;
	private int activeTime;
	private ScheduledExecutorService executor;
	/**
	 * Maps each url to its ScheduledFuture. AppMonitorTask reaches this map directly to cancel
	 * itself.
	 */
	HashMap tasks;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tasks = new HashMap();
		executor = Executors.newScheduledThreadPool(3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			name = intent.getStringExtra("name");
			name = name.trim();
			url = intent.getStringExtra("url");
			// A missing or -1 active_time extra falls back to 30 seconds.
			if (intent.getIntExtra("active_time", -1) == -1) {
				activeTime = 30;
			} else {
				activeTime = intent.getIntExtra("active_time",
						-1);
			}
			// A url that already has a running task is ignored. A new task is scheduled only when
			// the url is unknown or its old task was cancelled. The first run comes after 1
			// second, then one every 5 seconds.
			if (!tasks.containsKey(url)
					|| ((ScheduledFuture) tasks.get(url)).isCancelled()) {
				ScheduledFuture future = executor.scheduleAtFixedRate(
						new AppMonitorTask(this, name, url, activeTime), 1, 5,
						TimeUnit.SECONDS);
				tasks.put(url, future);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
