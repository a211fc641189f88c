/*
 * Downloads queued requests to files one at a time in the background and reports each result to
 * its listener. Because an AsyncTask instance can run only once, each instance takes a single
 * queue entry in doInBackground and, in onPostExecute, hands the shared queue and context to a
 * fresh instance if entries remain. getInstance returns the current instance, or a new one once it
 * has finished. Callers add work through enqueue, which starts execution only when the current
 * instance is not running.
 */
package net.ralvarex.wall.sdk.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.ralvarex.wall.sdk.data.DownloadManager;
import net.ralvarex.wall.sdk.data.DownloadRequest;
import net.ralvarex.wall.sdk.util.ShellUtils;
import net.ralvarex.wall.sdk.util.TimeoutConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;

public class DownloadService extends AsyncTask<Void, Integer, Boolean> {

	private DefaultHttpClient httpClient;
	/**
	 * Set in onPreExecute and cleared in handleResult, so it is true from execute until the result
	 * is delivered.
	 */
	private boolean running = false;
	private Context context = null;

	/**
	 * Shared by reference with each successor instance; index 0 is the next download.
	 */
	ArrayList<DownloadTask> queue = new ArrayList<DownloadTask>();
	private DownloadTask currentTask = null;

	private DownloadService() {

	}

	private static DownloadService instance = null;

	public static synchronized final DownloadService getInstance() {
		// A finished AsyncTask cannot be executed again, so a new instance replaces it.
		if (instance == null || instance.getStatus() == Status.FINISHED) {
			instance = new DownloadService();
		}
		return instance;
	}

	private boolean saveStreamToFile(InputStream is, long size,
			DownloadRequest request) {

		boolean result = true;

		try {
			File targetFile = request.getFile();
			// Deleting and recreating leaves an empty file; mode 604 gives the owner read-write
			// and everyone else read access.
			if (targetFile.isFile()) {
				targetFile.delete();
			}
			targetFile.createNewFile();
			ShellUtils.execCommand(new String[] { "chmod", "604",
					targetFile.getPath() });
			FileOutputStream fos = new FileOutputStream(targetFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			int count = 0;
			// For size 1 000 000, stepsize is 10 000, so a step is published after about ten
			// 1024-byte reads; for size 0, count < size is never true and no step is published.
			long stepsize = size / 100;
			int step = 0;
			int upcount = 0;
			while ((bufferLength = is.read(buffer)) != -1) {
				bos.write(buffer, 0, bufferLength);
				count += bufferLength;
				upcount += bufferLength;
				// report the step number about every 1% of the content length
				if (count < size) {
					if (upcount > stepsize) {
						publishProgress(step);
						step++;
						upcount = 0;
					}
				}
			}
			bos.close();
			// Fewer bytes than the Content-Length means the stream ended early, so the download
			// counts as failed; with size 0 this check never fails.
			if (count < size) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private boolean isQueued(DownloadRequest request) {
		boolean result = false;
		for (DownloadTask t : queue) {
			if (t.request.isSameAs(request)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Appends the request to the queue and starts downloading if idle.
	 * 
	 * @return true if downloading was started by this call
	 */
	public boolean enqueue(Context context, DownloadRequest request,
			DownloadListener2 listener) {
		boolean result = false;
		if (request.url != null) {
			DownloadTask task = new DownloadTask(request, listener);
			// An equivalent request, as judged by isSameAs, is not added twice, but the queue may
			// still be started below.
			if (!isQueued(request)) {
				try {
					queue.add(task);
				} catch (Exception e) {

				}
			}
			// If already running, the new task is picked up when the current one finishes in
			// handleResult.
			if (!isRunning()) {
				// When offline the listener hears failure at once, yet the task stays queued for a
				// later run.
				if (!NetworkHelper.isNetworkAvailable(context)) {
					if (listener != null) {
						listener.onDownloadResult(false, request);
					}
				} else {
					this.context = context;
					try {
						this.execute((Void) null);
					} catch (Exception e) {

					}
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isRunning() {
		return this.running;
	}

	protected Boolean runDownload(Void... params) {
		boolean result = false;

		// With an empty queue nothing is downloaded and false is returned; handleResult then skips
		// the listener because currentTask is null.
		if (queue.size() == 0) {
			currentTask = null;
			return result;
		}
		// Taking and removing the head means each instance downloads exactly one task.
		currentTask = queue.get(0);
		queue.remove(0);
		try {

			HttpGet getRequest = new HttpGet(currentTask.request.url);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					TimeoutConfig.getConnectTimeout());
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT,
					TimeoutConfig.getSocketTimeout());

			BasicHttpContext httpContext = new BasicHttpContext();

			NetworkHelper.configureProxy(context, httpClient);

			HttpResponse response = httpClient.execute(getRequest, httpContext);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				InputStream is = response.getEntity().getContent();
				long size = response.getEntity().getContentLength();
				// An unknown length (-1) becomes 0, which disables both progress reports and the
				// short-read check.
				if (size < 0) {
					size = 0l;
				}

				result = saveStreamToFile(is, size, currentTask.request);
				is.close();
			}
		} catch (Exception e) {
		}

		return result;
	}

	protected void handleResult(Boolean result) {
		super.onPostExecute(result);
		if (currentTask != null) {
			if (currentTask.listener != null) {
				currentTask.listener.onDownloadResult(result,
						currentTask.request);
				// DownloadManager is marked changed only when a listener was notified.
				DownloadManager.getInstance().changed = true;
			}
		}
		currentTask = null;
		running = false;
		if (queue.size() > 0) {
			// The remaining queue moves to a new instance because this one cannot be executed
			// again.
			instance = new DownloadService();
			instance.queue = queue;
			instance.context = context;
			instance.execute((Void) null);
		}
	}

	/**
	 * Runs on the calling thread inside execute, so running is already true when enqueue returns.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		running = true;
		httpClient = new DefaultHttpClient();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return runDownload(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

}
