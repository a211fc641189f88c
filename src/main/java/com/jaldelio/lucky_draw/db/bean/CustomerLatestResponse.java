/*
 * Plain holder for one customer-service response: id, creation time, type, content, recording
 * time, and read and responded flags, all kept as strings.
 */
package com.jaldelio.lucky_draw.db.bean;

import java.text.SimpleDateFormat;

public class CustomerLatestResponse {
	private String responseId;
	private String createTime;
	private String responseType;
	private String content;
	private String recordingTime;
	private String isReaded;
	private String isResponded;
	
	/**
	 * Date-first pattern with a 24-hour clock: year-month-day, then hours:minutes:seconds. Each
	 * instance builds its own formatter. SimpleDateFormat keeps internal state, so one formatter
	 * must not be used by several threads at once.
	 */
	private SimpleDateFormat TIME_FORMATTER_parse = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Same fields as the pattern above, with the time first and the date after it.
	 */
	private SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
			"HH:mm:ss yyyy-MM-dd");
	
	public String getResponseId() {
		return responseId;
	}
	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getResponseType() {
		return responseType;
	}
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRecordingTime() {
		return recordingTime;
	}
	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}
	public String getIsReaded() {
		return isReaded;
	}
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}
	public String getIsResponded() {
		return isResponded;
	}
	public void setIsResponded(String isResponded) {
		this.isResponded = isResponded;
	}
	
}
