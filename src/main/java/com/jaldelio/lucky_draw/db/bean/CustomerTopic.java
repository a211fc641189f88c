/*
 * Pairs a topic id with its latest response; fastjson fills each one through its setter from the
 * keys "topicId" and "latestResponse", and leaves a field null when its key is absent.
 */
package com.jaldelio.lucky_draw.db.bean;

/**
 * One of the user's customer-service topics with its latest response; filled by fastjson.
 */
public class CustomerTopic {
	private String topicId;
	private CustomerLatestResponse latestResponse;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public CustomerLatestResponse getLatestResponse() {
		return latestResponse;
	}

	public void setLatestResponse(CustomerLatestResponse latestResponse) {
		this.latestResponse = latestResponse;
	}
}
