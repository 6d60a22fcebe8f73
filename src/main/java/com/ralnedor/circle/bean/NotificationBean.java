/*
 * Holds one notification's id, title, system value, creation time and content, read from JSON,
 * plus a read flag that JSON never sets.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class NotificationBean {
	
	private long id;
	private String title;
	private int system;
	
	private long createTime;
	private String content;
	private boolean read;

	public NotificationBean() {

	}

	/**
	 * The system value comes from the isSystem key, and read always starts false.
	 */
	public NotificationBean(JSONObject json) {
		id = json.optLong("id", 0L);
		title = json.optString("title", "");
		system = json.optInt("isSystem", 0);
		createTime = json.optLong("createTime", 0L);
		content = json.optString("content", "");
		read = false;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the raw int, not a boolean, despite the is prefix; the JSON default is 0.
	 */
	public int isSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
