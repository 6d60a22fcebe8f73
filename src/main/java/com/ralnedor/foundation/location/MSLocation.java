/*
 * Wraps an Android Location with address strings and a location type, filled in by chained setters
 * that each return this; the Location is set once in the constructor and has no setter.
 */
package com.ralnedor.foundation.location;

import android.location.Location;

/**
 * 定位信息
 * 
 */
public class MSLocation {

	/**
	 * 位置类型，只接受 0 或 1
	 */
	private int locationType;

	/**
	 * 国家
	 */
	private String country;

	/**
	 * 省份
	 */
	private String province;

	/**
	 * 城市名
	 */
	private String city;

	/**
	 * 地区名字
	 */
	private String district;

	/**
	 * 街道
	 */
	private String street;

	/**
	 * 门牌号
	 */
	private String streetNumber;

	private String poiName;//poi名字
	private String aoiName; //兴趣点
	private String description;//定位描述

	/**
	 * 位置信息
	 */
	private Location location;

	/**
	 * The Location reference is stored as passed in, and no other method replaces it.
	 */
	public MSLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Returning this lets calls chain, e.g. new MSLocation(loc).setCountry(a).setProvince(b).
	 */
	public MSLocation setCountry(String country) {
		this.country = country;
		return  this;
	}

	public String getProvince() {
		return province;
	}

	public MSLocation setProvince(String province) {
		this.province = province;
		return  this;
	}

	public MSLocation setCity(String city) {
		this.city = city;
		return  this;
	}

	public MSLocation setDistrict(String district) {
		this.district = district;
		return  this;
	}

	public MSLocation setStreet(String street) {
		this.street = street;
		return  this;
	}

	public MSLocation setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
		return  this;
	}

	public MSLocation setPoiName(String poiName) {
		this.poiName = poiName;
		return  this;
	}

	public MSLocation setAoiName(String aoiName) {
		this.aoiName = aoiName;
		return  this;
	}

	public MSLocation setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Only 0 and 1 are stored; any other value, e.g. 5, falls to default, so the earlier type (0
	 * if never set) is kept and this is still returned.
	 */
	public MSLocation setLocationType(int locationType) {
		switch (locationType){
			case 0:{this.locationType = 0;break;}
			case 1:{this.locationType = 1;break;}
				default:
		}
		return this;
	}

	/**
	 * Always 0 or 1, because the setter drops every other value.
	 */
	public int getLocationType() {
		return locationType;
	}
}
