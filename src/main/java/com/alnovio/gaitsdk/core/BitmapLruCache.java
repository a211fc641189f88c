/*
 * A memory cache of decoded bitmaps whose capacity is counted in bytes rather than entries. It
 * also keeps a reference to the image loader that owns it.
 */
package com.alnovio.gaitsdk.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<Object, Object> {
	final ImageLoader2 loader;
	BitmapLruCache (final ImageLoader2 loader, final int size) {
		super(size);
		this.loader = loader;
	}

	/**
	 * Each entry weighs its pixel bytes, so a bitmap 100 pixels high with 400 row bytes counts
	 * 40,000 against the size given to the constructor.
	 */
	@Override
	protected final int sizeOf (final Object key, final Object value) {
		final Bitmap bitmap = (Bitmap) value;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
