package com.ralnedor.foundation.location;

/**
 * 定位管理器
 * 
 */
public interface IMSLocationManager {

	/**
	 * 开始定位
	 */
	public void start();

}
