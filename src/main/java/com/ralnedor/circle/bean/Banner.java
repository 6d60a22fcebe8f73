/*
 * Holds a banner's image URL, link URL and integer type, set through setters or read from a JSON
 * object.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class Banner {

	private String imgUrl;
	private String linkUrl;
	private int type;
	
	public Banner() {
		
	}

	public Banner(JSONObject json) {
		// With a null object the two strings stay null and type stays 0.
		if(json != null) {
			setImgUrl(json.optString("img"));
			setLinkUrl(json.optString("url"));
			setType(json.optInt("type"));
		}
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
