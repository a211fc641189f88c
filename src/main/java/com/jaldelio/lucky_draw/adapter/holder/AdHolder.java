/*
 * Plain value holder for one ad. The constructor sets the id, type, picture URL and target URL;
 * appInfo and packId stay null until their setters are called.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import com.jaldelio.lucky_draw.db.bean.AppInfo;

/**
 * Tag of an ad image: what the ad is (APP, PACK or a web page) and where a tap leads.
 */
public class AdHolder {
	private String adId;
	private String adType;
	private String adPicUrl;
	private String targetUrl;
	private AppInfo appInfo;
	private String packId;

	public AdHolder(String adId, String adType, String adPicUrl, String targetUrl) {
		this.adId = adId;
		this.adType = adType;
		this.adPicUrl = adPicUrl;
		this.targetUrl = targetUrl;
	}

	public String getAdType() {
		return adType;
	}

	public String getAdPicUrl() {
		return adPicUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Null until set, so readers of getAppInfo, and likewise getPackId, must handle the unset
	 * case.
	 */
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}
}
