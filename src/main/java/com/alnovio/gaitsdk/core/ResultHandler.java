/*
 * Shows loaded bitmaps on the thread that created this handler. For each result it takes the
 * oldest queued request and displays the bitmap if the view still wants that path. It then starts
 * the next pending load.
 */
package com.alnovio.gaitsdk.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
	final ImageLoader2 loader;

	/**
	 * No looper is passed, so the handler binds to the creating thread's looper, which must exist.
	 */
	ResultHandler (final ImageLoader2 imageLoader) {
		this.loader = imageLoader;
	}

	public final void handleMessage(final Message message) {
		if (message != null) {
			switch (message.what) {
			case 2:
				// Results pair with requests by queue order, so loads must finish in the order
				// they were queued.
				final LoadRequest request = (LoadRequest) loader.requestQueue.remove();

				if (request != null && request.imageView != null && request.imageView.getTag() != null && request.path != null) {
					if (message.obj instanceof Bitmap && message.obj != null) {
						final Bitmap bitmap = (Bitmap) message.obj;
						// A view whose tag now names another path drops this stale result.
						if (!request.path.equals((String) request.imageView.getTag())) {
							break;
						}

						ImageLoader2.displayBitmap(request.imageView, bitmap, loader.fadeIn);
						// fadeIn is reset, so only the load that set it animates.
						loader.fadeIn = false;
					}
				}

				break;
			}
		}

		// launch the next request in the queue if available.
		loader.removePendingWork();
		// This runs after every message, not only message 2.
		if (loader.pendingWork != null) {
			loader.dispatchNext();
		}
	}
}
