/*
 * Holds paging values copied one-to-one from a JSON object's keys of the same names; a missing or
 * non-numeric key reads as 0.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class Page {

	public int pageSize;
	public int currentPageNo;
	public int totalRecord;
	public int statisticCountDouble;
	public int statisticCountLong;
	public int model;
	public int totalPage;
	public int endRow;
	public int lastPageNo;
	public int beginRow;
	public int nextPageNo;
	public int prevPageNo;
	
	/**
	 * Each value is taken as sent, with no check that pages and rows agree; a null json throws.
	 */
	public Page(JSONObject json) {
		pageSize = json.optInt("pageSize");
		currentPageNo = json.optInt("currentPageNo");
		totalRecord = json.optInt("totalRecord");
		statisticCountDouble = json.optInt("statisticCountDouble");
		statisticCountLong = json.optInt("statisticCountLong");
		model = json.optInt("model");
		totalPage = json.optInt("totalPage");
		endRow = json.optInt("endRow");
		lastPageNo = json.optInt("lastPageNo");
		beginRow = json.optInt("beginRow");
		nextPageNo = json.optInt("nextPageNo");
		prevPageNo = json.optInt("prevPageNo");
	}
}
