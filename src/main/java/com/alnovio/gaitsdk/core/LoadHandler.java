/*
 * Runs image loads on a background looper. For each load message it gets a bitmap from a local
 * file, the disk cache or the network, stores it in the loader's caches, and sends the result,
 * possibly null, to the loader's result handler. Message 3 stops the looper. Keys for sized
 * requests append width and height to the path, so one image can be cached at several sizes.
 */
package com.alnovio.gaitsdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Locale;

final class LoadHandler extends Handler {
	final ImageLoader2 loader;

	public LoadHandler (final ImageLoader2 loader, final Looper looper) {
		super(looper);

		this.loader = loader;
	}

	public final void handleMessage(final Message message) {
		if (message != null) {
			switch (message.what) {
			case 1:
				Bitmap bitmap = null;

				// Only LoadRequest objects are handled, and the load reads path, not url.
				if (message.obj != null && message.obj instanceof LoadRequest) {
					final LoadRequest request = (LoadRequest) message.obj;
					final String url = request.path;
					// A null path leaves the switch here, so no result message is sent for this
					// request.
					if (url == null) {
						break;
					}

					// Paths containing dcim, in any letter case, are read as local files with a
					// sample size scaled to their pixel count.
					if (url.toLowerCase(Locale.ROOT).contains("dcim")) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(url, options);

						// Pixels times four bytes, divided by two million: a 4000x3000 image gives
						// 24, and a 500x500 image gives 0, which the decoder treats like 1.
						options.inSampleSize = options.outHeight * options.outWidth * 4 / 2000000;
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(url, options);

						if (request.reqWidth != 0 && request.reqHeight != 0) {
							bitmap = ThumbnailUtils.extractThumbnail(bitmap, request.reqWidth, request.reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							// fadeIn tells the result handler to animate this display.
							loader.fadeIn = true;
						}
					}
					else {
						// check the disk cache if available, under the same key put() used.
						bitmap = loader.diskCache.get(request.reqWidth != 0 && request.reqHeight != 0 ? url + request.reqWidth + request.reqHeight : url);
					}

					// A hit from a file or from disk is copied into memory under the same key,
					// unless that key is already there.
					if (bitmap != null) {
						if (request.reqWidth != 0 && request.reqHeight != 0) {
							if (loader.memoryCache.get(url + request.reqWidth + request.reqHeight) == null) {
								loader.memoryCache.put(url + request.reqWidth + request.reqHeight, bitmap);
							}
						}
						else {
							if (loader.memoryCache.get(url) == null) {
								loader.memoryCache.put(url, bitmap);
							}
						}
					}
					else {
						try {
							// Network fallback when nothing was found; dcim files that fail to
							// decode also reach this point, with the path used as the address.
							final byte[] bytes = ImageLoader2.downloadBytes(url);
							int imageSizeBy4Bytes = 0;

							if (bytes != null) {
								final BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 1;
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

								imageSizeBy4Bytes = options.outHeight * options.outWidth * 4;
								// More than 1,200,000 bytes at four per pixel (over 300,000
								// pixels) halves each side, so 800x600 gives 1,920,000 and decodes
								// at 400x300.
								if (imageSizeBy4Bytes > 1200000) {
									options.inSampleSize = 2;
								}

								options.inJustDecodeBounds = false;
								bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

								if (request.reqWidth != 0 && request.reqHeight != 0) {
									bitmap = ThumbnailUtils.extractThumbnail(bitmap, request.reqWidth, request.reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}

								// When a size was requested, both caches get the thumbnail, so
								// disk and memory hold the same scaled image.
								if (bitmap != null && url != null) {
									if (request.reqWidth != 0 && request.reqHeight != 0) {
										loader.diskCache.put(url + request.reqWidth + request.reqHeight, bitmap);
										loader.memoryCache.put(url + request.reqWidth + request.reqHeight, bitmap);
									}
									else {
										loader.diskCache.put(url, bitmap);
										loader.memoryCache.put(url, bitmap);
									}

									loader.fadeIn = true;
								}
							}
						}
						catch (final OutOfMemoryError e) {}
					}
				}

				// Message 2 carries the bitmap, which may be null; the result handler removes the
				// head of the request queue for it.
				if (loader.resultHandler != null) {
					final Message msg = loader.resultHandler.obtainMessage(2, bitmap);
					loader.resultHandler.sendMessage(msg);
				}

				break;
			case 3:
				// Quits the looper of the current thread, which ends this handler's message loop.
				Looper.myLooper().quit();
				break;
			}
		}
	}
}
