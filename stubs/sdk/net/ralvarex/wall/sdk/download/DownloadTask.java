/*
 * Stand-in for DownloadTask of the ralvarex offer-wall SDK, which no registry serves: one entry
 * of its DownloadService queue, the request and the listener to tell when it ends.
 */
package net.ralvarex.wall.sdk.download;

import net.ralvarex.wall.sdk.data.DownloadRequest;

class DownloadTask {
	DownloadRequest request;
	DownloadListener2 listener;

	DownloadTask(DownloadRequest request, DownloadListener2 listener) {
		this.request = request;
		this.listener = listener;
	}
}
