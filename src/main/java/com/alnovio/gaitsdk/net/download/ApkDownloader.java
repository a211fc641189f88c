/*
 * Downloads an APK on an AsyncTask thread, writing it to the file named by
 * Constants.DOWNLOAD_APK_DIR_PREFIX plus the url's last segment. doInBackground registers the url
 * in DownloadRegistry.activeUrls. Progress is published only when the whole percentage changes. On
 * the main thread, onProgressUpdate broadcasts each value, and onPostExecute deletes a failed
 * file, drops the url from both registry collections, and broadcasts the outcome.
 */
package com.alnovio.gaitsdk.net.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alnovio.gaitsdk.core.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads an APK to Constants.DOWNLOAD_APK_DIR_PREFIX + the url's last path segment. Progress is
 * broadcast with action = url and int "percent"; the end with action = the offer's name (param
 * "name") and boolean "success".
 */
public class ApkDownloader extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	/**
	 * Starts empty, so the final broadcast's action is null unless setParams supplied "name".
	 */
	private HashMap params = new HashMap();
	private String url;

	public ApkDownloader(Context context) {
		// Keeps the application context, because the task can outlive the activity that started
		// it.
		this.context = context.getApplicationContext();
	}

	public void setParams(HashMap params) {
		this.params = params;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		url = urls[0];
		// The url is registered before any I/O, so it counts as active even while connecting.
		// onPostExecute removes it.
		DownloadRegistry.activeUrls.add(url);
		// Everything after the last '/' becomes the file name, query string included. For example,
		// ".../files/game.apk" gives "game.apk".
		File file = new File(Constants.DOWNLOAD_APK_DIR_PREFIX + url.substring(url.lastIndexOf('/') + 1));
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != 200) {
				return false;
			}
			// getContentLength() returns -1 when the server sends no length. That case disables
			// percentages and the size check below.
			long total = connection.getContentLength();
			long done = 0;
			int lastPercent = -1;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// For example, 4096 of 8192 bytes gives 50. With an unknown length, every
					// chunk reports 0.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Publishes only on change, so at most 101 progress broadcasts go out whatever
					// the chunk count.
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// With a known length, success requires that every byte arrived. With an unknown
			// length, any read that ends cleanly counts as success.
			return total <= 0 || done == total;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the main thread. Receivers listen on the url itself as the action.
		context.sendBroadcast(new Intent(url).putExtra("percent", values[0].intValue()));
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (!success) {
			// A partial file would later be taken for a finished download.
			new File(Constants.DOWNLOAD_APK_DIR_PREFIX + url.substring(url.lastIndexOf('/') + 1)).delete();
		}
		// Runs after the file is deleted, so a listener that sees the url leave the registry never
		// finds a partial file.
		DownloadRegistry.activeUrls.remove(url);
		DownloadRegistry.tasks.remove(url);
		context.sendBroadcast(new Intent((String) params.get("name")).putExtra("success", success.booleanValue()));
	}
}
