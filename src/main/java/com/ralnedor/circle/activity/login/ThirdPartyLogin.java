/*
 * Signs users in through QQ, WeChat or Weibo using ShareSDK, with one shared instance acting as
 * the listener for every platform. Each loginWith method initializes ShareSDK, disables SSO,
 * registers this instance and calls showUser(null) to start authorization and fetch the user
 * profile. onComplete turns the result into a LoginManager.loginByType call: WeChat supplies its
 * openid and nickname directly, while QQ first needs an extra request that exchanges the access
 * token for an openid. Weibo results only reach the log.
 */
package com.ralnedor.circle.activity.login;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于三方登录, 以及创建三方用户账号
 */
public class ThirdPartyLogin implements PlatformActionListener {
    /**
     * Eagerly created singleton; the same listener receives callbacks from every platform it
     * starts.
     */
    private static ThirdPartyLogin instance = new ThirdPartyLogin();

    public static ThirdPartyLogin getInstance() {
        return instance;
    }

    public void loginWithWeibo() {
        ShareSDK.initSDK(Application.getInstance());

        // Weibo keeps any stored account, unlike the QQ and WeChat methods, which remove it first.
        cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(Application.getInstance(), SinaWeibo.NAME);

        if (platform != null) {
            platform.SSOSetting(false);

            platform.setPlatformActionListener(this);
            platform.showUser(null); // login by retrieving user information
        }
    }

    public void loginWithWechat() {
        ShareSDK.initSDK(Application.getInstance());

        cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(Application.getInstance(), Wechat.NAME);

        if (platform != null) {
            // Drops any account ShareSDK has stored for WeChat before authorizing again.
            platform.removeAccount();

            platform.SSOSetting(false);

            platform.setPlatformActionListener(this);
            platform.showUser(null); // login by retrieving user information
        }
    }

    public void loginWithQq() {
        ShareSDK.initSDK(Application.getInstance());
        cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(Application.getInstance(), QQ.NAME);
        if (platform != null) {
            platform.removeAccount();
            platform.SSOSetting(false);
            platform.setPlatformActionListener(this);
            platform.showUser(null);
        }

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {

        // Platforms are told apart by class; QQ acts only on the user-info action, taking the
        // nickname from the profile and fetching the openid separately with the stored token.
        if (platform instanceof QQ) {
            if (action == Platform.ACTION_USER_INFOR) {

                fetchQqOpenId(platform.getDb().getToken(), (String) res.get("nickname"));
            }
        } else if (platform instanceof Wechat) {
            // WeChat passes type 3 here and QQ passes 1; only a successful response returns
            // through LoginManager.backToActivity.
            LoginManager.loginByType((String) res.get("openid"), (String) res.get("nickname"), 3, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object obj) {
                    LoginManager.backToActivity();
                }
            });
        }
        Logger.d("ThirdPartyLogin : %d", action);

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Only a missing WeChat client gets a message; other errors and all cancellations are just
        // logged.
        if (t instanceof WechatClientNotExistException) {
            Toast.showToast(R.string.login_018);
        }
        Logger.d("ThirdPartyLogin : %d", action);

    }

    @Override
    public void onCancel(Platform platform, int action) {
        Logger.d("ThirdPartyLogin : %d", action);

    }

    /**
     * Asks QQ's OAuth service for the openid matching the access token, with auto-signing off and
     * a progress indicator, reading the reply as plain text.
     */
    private void fetchQqOpenId(String token, final String nickname) {
        new BusinessRequest.Builder()
                .setAutoSign(false)
                .setUrl("https://graph.qq.com/oauth2.0/me")
                .setMethod(0)
                .addParam("access_token", token)
                .setShowProgress(true).setResponseType("RESPONSE_TYPE_TEXT").setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object obj) {
                String responseText = (String) obj;
                // The reply is a JSONP-style wrapper; stripping the 9-character "callback(" prefix
                // and the 3-character ");\n" suffix leaves the JSON object. Example: "callback(
                // {"openid":"X"} );\n" yields " {"openid":"X"} ". Any other shape, or JSON that
                // fails to parse, ends without logging in.
                if (responseText.startsWith("callback(") && responseText.endsWith(");\n")) {
                    JSONObject jsonObject = null;

                    String json = responseText.substring("callback(".length(), responseText.length() - ");\n".length());
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {

                    }

                    if (jsonObject != null) {
                        // A missing openid key yields an empty string from optString, which is
                        // still sent.
                        LoginManager.loginByType(jsonObject.optString("openid"), nickname, 1, new HttpCallbackEmptyImplements() {
                            @Override
                            public void onResponse(MSHttpRequest request, Object obj) {
                                LoginManager.backToActivity();
                            }
                        });
                    }


                }
            }
        })
                .build()
                .execute();
    }


}
