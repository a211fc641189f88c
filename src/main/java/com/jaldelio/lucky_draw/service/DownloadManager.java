/*
 * Every change to tasks and pausedTasks happens inside methods synchronized on this object. That
 * includes failed and complete, which the worker threads call, so the stopped flag is checked and
 * set under the same lock that moves the maps. A URL sits in at most one of the two maps: start
 * moves it into tasks, pause and failed move it to pausedTasks, and complete and deleteTask drop
 * it. init must come before the first task, because each Task copies rootDir when it is built.
 */
package com.jaldelio.lucky_draw.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldelio.lucky_draw.db.dao.AppDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the download tasks of DownloadService. Each task fetches its URL on its own worker thread
 * into <dir>/<file>.download, which becomes <dir>/<file> when done. A paused or failed task keeps
 * its partial file and continues from there with a Range request.
 *
 * Every change is broadcast on the action given to init, with the extras "state", "url", "error"
 * and "download_progress", and the task's state is written to AppDao. The "wifi" board (app store)
 * uses 2 downloading, 3 paused, 4 downloaded and 14 task added; the "3G" board (get chances) uses
 * 22 downloading, 23 paused, 24 done (or deleted, with "taskDelete"="delete") and 214 started.
 * "error" is "1" for a network failure and "2" when storage is short.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private Context context;
	/**
	 * rootDir must end with a path separator, because file names are appended to it directly.
	 */
	private String rootDir;
	private String action = "com.jaldelio.lucky_draw.service.DownloadTask";
	private boolean downloadOnly3G;
	/**
	 * running is set by startManager and cleared by close; the shown code only reports it through
	 * isRunning.
	 */
	private boolean running;
	/** Tasks being downloaded, by URL. */
	private Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	/** Tasks that were paused or stopped by an error, by URL. */
	private Map<String, Task> pausedTasks = new LinkedHashMap<String, Task>();

	public DownloadManager(Context context) {
		this.context = context;
	}

	public void setDownloadOnly3G(boolean downloadOnly3G) {
		this.downloadOnly3G = downloadOnly3G;
	}

	public void init(String rootDir, String action, boolean downloadOnly3G) {
		this.rootDir = rootDir;
		this.action = action;
		this.downloadOnly3G = downloadOnly3G;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Starts every task that has no worker yet.
	 */
	public synchronized void startManager() {
		// The thread field marks a started task, so calling this repeatedly never starts a second
		// worker for the same task; paused tasks are not in this map and stay idle.
		running = true;
		for (Task task : tasks.values()) {
			if (task.thread == null) {
				task.thread = new Thread(task);
				task.thread.start();
			}
		}
	}

	public synchronized boolean hasTask(String url) {
		return tasks.containsKey(url);
	}

	public void addTask(String appId, String url, String appName, boolean batch, boolean isManual, String isWifi) {
		// The "task added" broadcast (14) goes out only for a "wifi" URL that was not paused;
		// resuming a paused URL through addTask sends nothing extra.
		if (start(appId, url, appName, isWifi) && "wifi".equals(isWifi)) {
			sendBroadcast(newIntent(14, url));
		}
	}

	public void continueTask(String appId, String url, String appName, boolean isManual, String isWifi) {
		start(appId, url, appName, isWifi);
	}

	public void continueAllTask() {
		// The values are copied because start removes each URL from pausedTasks, and iterating the
		// live map would throw ConcurrentModificationException.
		for (Task task : new ArrayList<Task>(pausedTasks.values())) {
			start(task.appId, task.url, task.appName, task.isWifi);
		}
	}

	/**
	 * Queues the URL and starts its worker. Returns true when the URL was not a paused task.
	 */
	private synchronized boolean start(String appId, String url, String appName, String isWifi) {
		// A new Task replaces the paused one. The old task keeps stopped set, so its worker, if
		// still running, exits without touching the maps.
		Task task = new Task(appId, url, appName, isWifi);
		Task paused = pausedTasks.remove(url);
		if (paused != null) {
			// The new worker waits for the old one, so the two never write the file together.
			task.previous = paused.thread;
		}
		tasks.put(url, task);
		// The database row is marked downloading before the worker starts, so the row is updated
		// before any progress broadcast.
		updateState(url, task.wifi() ? 2 : 22);
		startManager();
		return paused == null;
	}

	public void pauseTask(String url) {
		pause(url, true);
	}

	public void pauseAllTask() {
		pauseAllTask(false);
	}

	/**
	 * Pauses every running task; with notify, each pause is also broadcast.
	 */
	public synchronized void pauseAllTask(boolean notify) {
		// The keys are copied because pause removes each one from tasks while the loop runs.
		for (String url : new ArrayList<String>(tasks.keySet())) {
			pause(url, notify);
		}
	}

	private synchronized void pause(String url, boolean notify) {
		Task task = tasks.remove(url);
		if (task != null) {
			// The worker sees stopped when its current read returns and leaves the partial file in
			// place, so a later start resumes from its length.
			task.stopped = true;
			pausedTasks.put(url, task);
			int state = task.wifi() ? 3 : 23;
			updateState(url, state);
			if (notify)
				sendBroadcast(newIntent(state, url));
		}
	}

	/**
	 * Stops the task and removes its partial file. The callers remove the database row.
	 */
	public synchronized void deleteTask(String url, String isWifi) {
		Task task = tasks.remove(url);
		// The task may be running or paused, so both maps are tried.
		if (task == null)
			task = pausedTasks.remove(url);
		if (task != null)
			task.stopped = true;
		try {
			// A malformed URL makes fileName throw MalformedURLException, an IOException, so the
			// catch also covers bad URLs.
			new File(rootDir + fileName(url) + ".download").delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the "3G" board is told of a deletion; a "wifi" delete sends no broadcast.
		if (!"wifi".equals(isWifi)) {
			Intent intent = newIntent(24, url);
			intent.putExtra("taskDelete", "delete");
			sendBroadcast(intent);
		}
	}

	public synchronized void close() {
		running = false;
		for (Task task : tasks.values())
			task.stopped = true;
		tasks.clear();
		pausedTasks.clear();
	}

	private static String fileName(String url) throws IOException {
		return new File(new URL(url).getFile()).getName();
	}

	private Intent newIntent(int state, String url) {
		Intent intent = new Intent(action);
		intent.putExtra("state", state);
		intent.putExtra("url", url);
		return intent;
	}

	private void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	private void updateState(String url, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		new AppDao(context).updateApp(values, "appUrl=?", new String[] { url });
	}

	/**
	 * The worker stopped by an error: the task becomes paused and the error is broadcast.
	 */
	private synchronized void failed(Task task, String error) {
		// If a pause, delete or close came first, stopped is already set and the error is not
		// reported. A failed task lands in pausedTasks, so continueAllTask retries it.
		if (task.stopped)
			return;
		task.stopped = true;
		tasks.remove(task.url);
		pausedTasks.put(task.url, task);
		int state = task.wifi() ? 3 : 23;
		updateState(task.url, state);
		Intent intent = newIntent(state, task.url);
		intent.putExtra("error", error);
		sendBroadcast(intent);
	}

	/**
	 * All bytes are in: a "wifi" download becomes the APK; the "3G" board's file is only spent
	 * traffic and is removed. Returns false when the task was stopped meanwhile.
	 */
	private synchronized boolean complete(Task task, File tempFile, File apkFile) {
		// The check is repeated under the lock because a pause or delete can land between the
		// worker's last read and this call.
		if (task.stopped)
			return false;
		tasks.remove(task.url);
		ContentValues values = new ContentValues();
		if (task.wifi()) {
			// Any existing APK is deleted first, so the rename does not collide with an older file
			// of the same name.
			apkFile.delete();
			tempFile.renameTo(apkFile);
			values.put("state", 4);
			values.put("hasDownloaded", 1);
		} else {
			tempFile.delete();
			values.put("state", 24);
		}
		values.put("isComplete", 0);
		new AppDao(context).updateApp(values, "appUrl=?", new String[] { task.url });
		return true;
	}

	private class Task implements Runnable {
		String appId;
		String url;
		String appName;
		String isWifi;
		/**
		 * dir is fixed when the task is built, so a later init does not move a task's files.
		 */
		String dir = rootDir;
		Thread thread;
		Thread previous;
		/**
		 * volatile because the manager sets the flag on the caller's thread while the worker reads
		 * it without holding the lock.
		 */
		volatile boolean stopped;

		Task(String appId, String url, String appName, String isWifi) {
			this.appId = appId;
			this.url = url;
			this.appName = appName;
			this.isWifi = isWifi;
		}

		boolean wifi() {
			return "wifi".equals(isWifi);
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				// Waits for a paused task's old worker to finish its last write. An interrupt here
				// lands in the catch and reports error "1" unless the task is already stopped.
				if (previous != null)
					previous.join();
				if (stopped)
					return;
				File folder = new File(dir);
				folder.mkdirs();
				String name = fileName(url);
				File tempFile = new File(dir + name + ".download");
				// The bytes already on disk set the Range start; 300000 bytes on disk sends
				// "bytes=300000-".
				long done = tempFile.exists() ? tempFile.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0)
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("HTTP " + code + " for " + url);
				// Without a partial answer the server sends the whole file again.
				if (code == HttpURLConnection.HTTP_OK)
					done = 0;
				long length = conn.getContentLengthLong();
				// For example, done 300000 plus length 700000 gives a total of 1000000, and at
				// 650000 bytes the progress is 65. An unknown length gives -1, and the progress
				// stays 0.
				long total = length < 0 ? -1 : done + length;
				// Only the bytes still to come are compared with free space, so a resumed download
				// needs room just for its remainder.
				if (length > 0 && folder.getUsableSpace() < length) {
					failed(this, "2");
					return;
				}
				if (!wifi() && !stopped)
					sendBroadcast(newIntent(214, url));
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tempFile, done > 0);
				int lastPercent = -1;
				try {
					byte[] buffer = new byte[8192];
					int len;
					// stopped is checked before each read, so a pause takes effect once the
					// current read returns, or after at most the read timeout.
					while (!stopped && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// A broadcast goes out only when the whole percent changes, at most about
						// 101 times per download.
						if (percent != lastPercent && !stopped) {
							lastPercent = percent;
							Intent intent = newIntent(wifi() ? 2 : 22, url);
							intent.putExtra("download_progress", String.valueOf(percent));
							sendBroadcast(intent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// stopped is checked again after the loop, because a pause ends the loop without
				// an exception and must not complete the file.
				if (!stopped && complete(this, tempFile, new File(dir + name))) {
					sendBroadcast(newIntent(wifi() ? 4 : 24, url));
				}
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + url, e);
				failed(this, "1");
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
