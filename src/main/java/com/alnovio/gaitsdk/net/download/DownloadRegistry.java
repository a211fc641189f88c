/*
 * Tracks the process-wide state of APK downloads, shared by the downloaders and the code that
 * starts and watches them.
 */
package com.alnovio.gaitsdk.net.download;

import android.os.Build;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The APK downloads of this process: the urls being downloaded and the downloader of each url.
 */
public final class DownloadRegistry {
	/**
	 * A copy-on-write list, because ApkDownloader adds urls from its background thread and removes
	 * them on the main thread while others iterate.
	 */
	public static Collection<String> activeUrls = new CopyOnWriteArrayList<String>();
	/**
	 * A synchronized map, so lookups and the removal in onPostExecute do not race across threads.
	 */
	public static Map<String, ApkDownloader> tasks = Collections.synchronizedMap(new HashMap<String, ApkDownloader>());
	/** The Android release, e.g. "4.4.2"; before 3.0 AsyncTasks already run in parallel. */
	public static String version = Build.VERSION.RELEASE;
}
