/*
 * Broadcast receiver that, for any intent it gets, creates a WeChat API object and registers the
 * app id with it.
 */
package com.ralnedor.circle.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

}
