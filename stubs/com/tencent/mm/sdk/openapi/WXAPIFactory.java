// Stand-in for the WeChat SDK (not served by any registry): the WeChat client is not installed, so sendReq answers
// false (nothing is paid). A test may install it with WXAPIFactory.setWeChatInstalled(true): sendReq then answers
// true, and WeChat's answer (a BaseResp, errCode 0 = paid) is what the test hands to the app's response handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static boolean weChatInstalled;

    /** Test hook: whether the WeChat client is installed (false at start). */
    public static void setWeChatInstalled(boolean installed) {
        weChatInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Ignores req; the WeChat SDK passes it to the client.
                return weChatInstalled;
            }
        };
    }
}
