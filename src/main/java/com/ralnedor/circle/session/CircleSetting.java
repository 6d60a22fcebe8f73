/*
 * Mutable holder for a circle's profile and settings that converts to and from an org.json
 * JSONObject. toJson copies every field into a new object. fromJson merges an object into this
 * instance, keeping current values for absent keys, and returns this so it can be chained after
 * construction.
 */
package com.ralnedor.circle.session;

import org.json.JSONObject;

public class CircleSetting {
	private String title;
	private String avatar;
	private String intro;
	private String notice;
	private int limitLiveTime;
	private int joinPerm;
	
	private String circleTime;
	private int circleNumber;
	private Boolean isCircleInfo = false;
	private Boolean isCircleSetting = false;
	
	public JSONObject toJson()
	{
		// A failing put is ignored, and the object is returned with whatever was added before it.
		// On Android a null String field makes put drop that key rather than write a null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			obj.put("avatar", avatar);			
			obj.put("intro", intro);
			obj.put("notice", notice);
			obj.put("limitLiveTime", limitLiveTime);
			obj.put("joinPerm", joinPerm);
			obj.put("circleTime", circleTime);
			obj.put("circleNumber", circleNumber);
			obj.put("isCircleInfo", isCircleInfo);
			obj.put("isCircleSetting", isCircleSetting);
		} catch (Exception e) {
		}
		return obj;
	}
	
	public CircleSetting fromJson(JSONObject obj)
	{
		// A null argument leaves every field unchanged and still returns this.
		if (obj != null)
		{
			// Each field falls back to its current value. For example, an object holding only
			// {"joinPerm": 2} sets joinPerm to 2 and leaves the other nine fields as they were.
			this.title = obj.optString("title", this.title);
			this.avatar = obj.optString("avatar", this.avatar);
			this.intro = obj.optString("intro", this.intro);
			this.notice = obj.optString("notice", this.notice);
			this.limitLiveTime = obj.optInt("limitLiveTime", this.limitLiveTime);
			this.joinPerm = obj.optInt("joinPerm", this.joinPerm);
			this.circleTime = obj.optString("circleTime", this.circleTime);
			this.circleNumber = obj.optInt("circleNumber", this.circleNumber);
			this.isCircleInfo = obj.optBoolean("isCircleInfo", this.isCircleInfo);
			this.isCircleSetting = obj.optBoolean("isCircleSetting", this.isCircleSetting);
		}
		return this;
	}
	/**
	 * Sets both flags in one call; the single-flag setters below change one flag and leave the
	 * other.
	 */
	public void setCircleFlags(Boolean isCircleInfo,Boolean isCircleSetting)
	{
		this.isCircleInfo = isCircleInfo;
		this.isCircleSetting = isCircleSetting;
	}
	public void setCircleInfo(Boolean isCircleInfo)
	{
		this.isCircleInfo = isCircleInfo;
	}
	public void setCircleSetting(Boolean isCircleSetting)
	{
		this.isCircleSetting = isCircleSetting;
	}
	public void setCircleTime(String circleTime)
	{
		this.circleTime = circleTime;
	}
	public void setCircleNumber(int circleNumber)
	{
		this.circleNumber = circleNumber;
	}
	
	public void setNotice(String notice)
	{
		this.notice = notice;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	
	public void setIntro(String intro)
	{
		this.intro = intro;
	}
	
	public void setLimitLiveTime(int limitLiveTime)
	{
		this.limitLiveTime = limitLiveTime;
	}
	public void setJoinPerm(int joinPerm)
	{
		this.joinPerm = joinPerm;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	public String getAvatar()
	{
		return this.avatar;
	}
	public String getIntro()
	{
		return this.intro;
	}
	public int getLimitLiveTime()
	{
		return this.limitLiveTime;
	}
	public int getJoinPerm()
	{
		return this.joinPerm;
	}
	public String getNotice()
	{
		return this.notice;
	}
	
	public String getCircleTime()
	{
		return this.circleTime;
	}
	public int getCircleNumber()
	{
		return this.circleNumber;
	}
	
	public Boolean getCircleInfo()
	{
		return this.isCircleInfo;
	}
	public Boolean getCircleSetting()
	{
		return this.isCircleSetting;
	}
}
