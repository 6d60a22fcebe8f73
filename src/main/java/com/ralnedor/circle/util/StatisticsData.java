/*
 * Sends analytics events to Umeng's MobclickAgent, each tagged with device id, user id and
 * channel; the named helpers only fix the event id.
 */
package com.ralnedor.circle.util;

import com.umeng.analytics.MobclickAgent;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 统计工具类
 */
public class StatisticsData {
	public static void trackHomepage(String value) {
		trackEvent("homepage", value);
	}

	public static void trackLogoButton(String value) {
		trackEvent("logoButton", value);
	}

	public static void trackMyView(String value) {
		trackEvent("myView", value);
	}

	public static void trackRegisterLogin(String value) {
		trackEvent("registerLogin", value);
	}

	public static void trackRoomClick(String value) {
		trackEvent("room_Click", value);
	}

	public static void trackStartClient(String value) {
		trackEvent("start_Client", value);
	}

	/**
	 * Sends the event with an empty value.
	 */
	public static void trackEvent(String eventId) {
		trackEvent(eventId, "");
	}

	public static void trackEvent(String eventId, String value) {
		Map<String, String> map = new HashMap<String, String>();
		// The event id doubles as the key of its own value, e.g. trackHomepage("tab") sends
		// homepage=tab plus _deviceId, _userId and _channel.
		map.put(eventId, value);
		map.put("_deviceId", DeviceUtils.getDeviceUuid());
		// Expects Session to hold a user, since getUser() is dereferenced.
		map.put("_userId", Session.getInstance().getUser().getUserId());
		map.put("_channel", BusinessRequest.getChannel());
		MobclickAgent.onEvent(Application.getInstance(), eventId, map);
	}
}
