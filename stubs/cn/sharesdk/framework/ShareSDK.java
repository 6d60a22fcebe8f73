// Stand-in for ShareSDK (not served by any registry): sign-in and sharing on WeChat, QQ, QZone and Weibo. No client
// app is installed and there is no network, so nothing signs in unless a test has signed an account in on a platform
// with ShareSDK.signInAccount(...), as the user would in that platform's client app.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static final Map<String, PlatformDb> ACCOUNTS = new HashMap<>();

    /** Test hook: signs an account in on the platform named (e.g. Wechat.NAME); a null openid signs it out. */
    public static void signInAccount(String platformName, String openid, String nickname, String token) {
        if (openid == null) {
            ACCOUNTS.remove(platformName);
        } else {
            ACCOUNTS.put(platformName, new PlatformDb(openid, nickname, token));
        }
    }

    /**
     * Empty here, so the context is ignored. In ShareSDK this call sets the SDK up.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : new Platform[] {new Wechat(), new WechatMoments(), new QQ(), new QZone(), new SinaWeibo()}) {
            if (platform.name.equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
