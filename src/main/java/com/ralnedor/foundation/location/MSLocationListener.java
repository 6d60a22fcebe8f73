package com.ralnedor.foundation.location;

/**
 * 定位监听
 * 
 */
public interface MSLocationListener {

	/**
	 * 定位异常
	 * 
	 * @param errorCode
	 *            定位异常码
	 * @param message
	 *            异常信息
	 */
	void onLocationError(int errorCode, String message);

	/**
	 * 定位结果
	 * 
	 * @param location
	 *            定位信息
	 */
	void onLocationChanged(MSLocation location);
}
