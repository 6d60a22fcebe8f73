package cn.cylalor.util;

/**
 * record_device_url is the same address that DeviceInformation.sendRequest writes out literally.
 */
public class Constant {
	public static final boolean VERBOSE = false;
	/**
	 * 云录制用户信息验证接口
	 */
	public static final String record_device_url = "http://sdk.media-backend.example/record/device.do";
}
