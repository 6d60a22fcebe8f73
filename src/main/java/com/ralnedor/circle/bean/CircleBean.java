/*
 * Holds one circle's room id, circle id, title, intro, counts, type, avatar and join value, read
 * from JSON with explicit defaults or built empty and filled through setters.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class CircleBean {
	private long roomId;
	private long quanId; // 圈子id
	private String title; // 圈名
	private String intro; // 简介
	private int memberCount; // 成员数
	private int onlineNum; // 在线数
	private int popNum; // 爆点数
	private int type; // 圈类型
	private String avatar; // 圈子头像
	private int join;

	public CircleBean() {

	}

	/**
	 * Missing keys fall back to 0, or to an empty string for text; join alone defaults to 3. A
	 * null json throws, since there is no null check.
	 */
	public CircleBean(JSONObject json) {
		roomId = json.optLong("roomId", 0L);
		quanId = json.optLong("quanId", 0L);
		title = json.optString("title", "");
		intro = json.optString("intro", "");
		memberCount = json.optInt("memberCount", 0);
		onlineNum = json.optInt("onlineNum", 0);
		popNum = json.optInt("popNum", 0);
		type = json.optInt("type", 0);
		avatar = json.optString("avatar", "");
		join = json.optInt("join", 3);
	}

	public long getQuanId() {
		return quanId;
	}

	public void setQuanId(long quanId) {
		this.quanId = quanId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
