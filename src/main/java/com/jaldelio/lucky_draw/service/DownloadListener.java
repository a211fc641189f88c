/*
 * Callbacks for a download starting, being cancelled, or a network change.
 */
package com.jaldelio.lucky_draw.service;

public interface DownloadListener {

	void startDownload();

	void changeNetwork();

	void cancelDownload();

}
