// Stand-in for ShareSDK (not served by any registry): a platform answers showUser/share, on the main thread, with
// onComplete when a test has signed an account in on it (ShareSDK.signInAccount), else with onError: the client app is
// not installed (WechatClientNotExistException on the WeChat platforms).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

/**
 * showUser and share report through answer(), which posts onComplete to the main looper when
 * ShareSDK.ACCOUNTS has an entry under this name, else onError; a successful showUser makes that
 * entry the getDb() value, and removeAccount clears it.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    final String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb(null, null, null);
    private boolean ssoDisabled;

    public static class ShareParams {
        private int shareType;
        private String title, text, imageUrl, url, titleUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }
    }

    protected Platform(String name) {
        this.name = name;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db = new PlatformDb(null, null, null);
    }

    public void showUser(String account) {
        PlatformDb signedIn = ShareSDK.ACCOUNTS.get(name);
        HashMap<String, Object> res = new HashMap<>();
        if (signedIn != null) {
            db = signedIn;
            res.put("openid", signedIn.openid);
            res.put("nickname", signedIn.nickname);
        }
        answer(ACTION_USER_INFOR, signedIn != null, res);
    }

    /**
     * This stub ignores params, unlike ShareSDK, which sends the content to the platform.
     */
    public void share(ShareParams params) {
        answer(ACTION_SHARE, ShareSDK.ACCOUNTS.containsKey(name), new HashMap<String, Object>());
    }

    private void answer(final int action, final boolean done, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (done) {
                l.onComplete(this, action, res);
            } else {
                l.onError(this, action, name.startsWith("Wechat") ? new WechatClientNotExistException()
                        : new Throwable(name + " client is not installed"));
            }
        });
    }
}
