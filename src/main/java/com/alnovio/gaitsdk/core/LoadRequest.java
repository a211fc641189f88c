/*
 * Holds one image load: the target view, the path used as source and cache key, a url, a request
 * id that is -1 until set, and an optional size where a width and height of 0 mean no thumbnail.
 */
package com.alnovio.gaitsdk.core;

import android.widget.ImageView;

final class LoadRequest {
	final ImageLoader2 loader;
	ImageView imageView;
	String url;
	String path;
	int requestId;
	int reqWidth = 0;
	int reqHeight = 0;

	LoadRequest (final ImageLoader2 imageLoader, final ImageView imageView, final String path, final String url) {
		loader = imageLoader;
		reqWidth = 0;
		reqHeight = 0;
		this.imageView = imageView;
		this.path = path;
		this.url = url;
		requestId = -1;
	}
}
