/*
 * Holds a topic id and title, each set through its setter; a key missing from the JSON leaves that
 * field null.
 */
package com.jaldelio.lucky_draw.db.bean;

/**
 * One hot topic (frequently asked question); filled by fastjson.
 */
public class HotTopic {
	private String topicId;
	private String title;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
