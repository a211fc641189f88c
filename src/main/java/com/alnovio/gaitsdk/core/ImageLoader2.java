/*
 * Puts remote images into ImageViews. displayImage shows a memory-cache hit at once; otherwise it
 * queues a LoadRequest. Only one request is handed to the worker thread's LoadHandler at a time,
 * and it is tracked as pendingWork. ResultHandler shows the bitmap on the main thread. After the
 * head request leaves requestQueue, removePendingWork followed by dispatchNext moves on to the
 * next one. requestQueue and pendingWork are not synchronized, so they are meant to be touched
 * only from the main thread.
 */
package com.alnovio.gaitsdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Loads images onto ImageViews: memory cache first, else one request at a time on a worker thread
 * (LoadHandler: disk cache, then download), the result shown on the main thread (ResultHandler).
 * Must be created on the main thread.
 */
public final class ImageLoader2 {
	/**
	 * A lazily created process-wide singleton. The Context given on the first getInstance call
	 * builds it, and later contexts are ignored.
	 */
	private static ImageLoader2 instance;

	DiskCache diskCache;
	BitmapLruCache memoryCache;
	boolean fadeIn;
	Handler resultHandler;
	/** Requests in order; the head is the one the worker is loading (pendingWork). */
	LinkedList<LoadRequest> requestQueue = new LinkedList<LoadRequest>();
	/**
	 * When this is null, no request is with the worker. displayImage uses that to decide whether
	 * to dispatch the request itself.
	 */
	LoadRequest pendingWork;
	private Handler loadHandler;

	private ImageLoader2(Context context) {
		diskCache = DiskCache.open(DiskCache.getCacheFile(context, "gait_images"));
		// maxMemory() is in bytes, so the cache gets an eighth of the heap limit. For example, a
		// 256 MB limit gives 32 MB.
		memoryCache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 8));
		resultHandler = new ResultHandler(this);
		// A single HandlerThread serializes all disk and network loads, which is why requests go
		// out one at a time.
		HandlerThread worker = new HandlerThread("GaitSdk-images");
		worker.start();
		loadHandler = new LoadHandler(this, worker.getLooper());
	}

	/**
	 * Synchronized so that two threads calling at once cannot build two loaders, each with its own
	 * worker thread.
	 */
	public static synchronized ImageLoader2 getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader2(context);
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url) {
		// ResultHandler shows a loaded bitmap only while the view's tag still names its url.
		imageView.setTag(url);
		// A hit is shown at once, with no fade and no queue entry. The tag set above still marks
		// the view as current.
		Bitmap cached = (Bitmap) memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the view's previous image so that a reused view does not show another url's
		// bitmap while this one loads.
		imageView.setImageDrawable(null);
		requestQueue.add(new LoadRequest(this, imageView, url, url));
		// If the worker is busy, the new request just waits in requestQueue behind the pending
		// one.
		if (pendingWork == null) {
			pendingWork = requestQueue.peek();
			dispatchNext();
		}
	}

	/** The finished request has left the queue; the next one (or none) becomes pending. */
	void removePendingWork() {
		// Precondition: the finished request has already been removed. If the queue is now empty,
		// peek returns null, which marks the worker idle for the next displayImage.
		pendingWork = requestQueue.peek();
	}

	void dispatchNext() {
		// Message what = 1, with the pending LoadRequest as obj, goes to the worker's LoadHandler.
		// pendingWork must be set before this call.
		loadHandler.sendMessage(loadHandler.obtainMessage(1, pendingWork));
	}

	/**
	 * With fadeIn, the image cross-fades from transparent to the bitmap over 200 ms. Without it,
	 * the bitmap replaces the image at once.
	 */
	static void displayBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
		if (fadeIn) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** The body of a GET of url, or null when it fails. */
	static byte[] downloadBytes(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 10 s. The timeout surfaces as an
			// exception, which returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 yields null, with no body read. That includes redirects
			// that HttpURLConnection did not follow itself.
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null returns, so the connection is
				// always released.
				connection.disconnect();
			}
		}
	}
}
