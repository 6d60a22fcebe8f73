/*
 * Opens the shop page in the Cordova web activity. It builds a shop URL with this device's id and
 * the signed-in user's uid, resolves it through BusinessRequest, and passes it with a title as
 * intent extras.
 */
package com.ralnedor.circle.activity.shop;

import android.content.Intent;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.utils.DeviceUtils;

public class ShopLauncher {

	public static void launch() {
		String acURL = String.format("msvr://shop/quanindex?deviceId=%s&token=&userId=%d", DeviceUtils.getDeviceUuid(), Session.getInstance().getUser().getUid());
		acURL = BusinessRequest.resolveUrl(acURL);
		Intent i = new Intent();
		i.putExtra("acURL", acURL);
		i.putExtra("acTitle", Application.getInstance().getString(R.string.shop_002));
		ActivityManager.getInstance().startActivity(".activity.common.Cordova", i);
	}
}
