/*
 * Builds, signs and dispatches app API requests on top of MSHttpRequest, with UI feedback around
 * them. A Builder fills in the URL, method, parameters and options. prepare then resolves
 * scheme-prefixed URLs through a shared JSON config, adds signed headers built from the session
 * token and an offset-adjusted timestamp, and picks a response parser by type name. During
 * dispatch the request shows and dismisses a progress dialog and toasts failures. On business
 * result "10" it logs a registered user out or shows a single shared relogin dialog. The URL
 * config, base URL, channel and time offset are static and shared by every request.
 */
package com.ralnedor.circle.http;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.circle.widget.ProgressDialog;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.nativelib.crypto.CryptoUtil;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.net.MSHttpRequestParams;
import com.ralnedor.foundation.net.MSHttpResponseHandler;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.AppUtils;
import com.ralnedor.foundation.utils.DeviceUtils;
import com.ralnedor.foundation.utils.IOUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessRequest extends MSHttpRequest {

    /**
     * The offset is added to the local clock when each later request is constructed, e.g. an
     * offset of -1500 with a local time of 1000000 gives the timestamp "998500"; requests already
     * built keep their timestamp.
     */
    public static void setTimeOffset(long timeOffset) {
        BusinessRequest.timeOffset = timeOffset;
    }

    private static String baseUrl;
    /**
     * Maps scheme prefixes to base URLs; while it is null, resolveUrl returns URLs unchanged.
     */
    private static JSONObject urlConfig;
    /**
     * Name handed to createResponseHandler at prepare time; the default selects the plain JSON
     * envelope.
     */
    private String responseType = "BUSINESS_RESPONSE_TYPE_JSON";
    private static long timeOffset;
    /**
     * Fixed once in the constructor, so the _time header and the signature use creation time
     * rather than send time.
     */
    private String timestamp;
    private boolean signRequest = true;
    private boolean showToast = true;
    private boolean showProgress = false;
    private ProgressDialog progressDialog;
    private String progressMessage = null;
    /**
     * Lets dispatchFailure treat result "10" as a session problem instead of a plain failure.
     */
    private boolean handleLoginError = true;
    private static String channel;

    /**
     * At most one relogin dialog exists across all requests; it is guarded by dialogLock and
     * cleared on a button click or by closeReloginDialog.
     */
    static AlertDialog reloginDialog;
    private static Object dialogLock = new Object();

    private BusinessRequest() {
        // The timestamp is taken here, before any Builder option is applied.
        this.timestamp = String.valueOf(System.currentTimeMillis() + timeOffset);
        setParams(new BusinessRequestParams());
        // Defaults to method 1; prepare treats method 0 as having no body to sign.
        setMethod(1);
    }

    public static void setUrlConfig(JSONObject value) {
        baseUrl = value.optString("msvr://", "");
        BusinessRequest.urlConfig = value;
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
    }

    public static void setChannel(String channel) {
        BusinessRequest.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }

    // Replaces a "scheme://" prefix with the base URL configured for that scheme.
    public static String resolveUrl(String url) {
        // Null or empty input yields "", which prepare then treats as a relative path.
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (urlConfig != null) {
            int i = url.indexOf("://");
            if (i >= 0) {
                String key = url.substring(0, i).concat("://");
                String value = urlConfig.optString(key, null);
                // Unknown schemes, or schemes mapped to an empty string, leave the URL as given.
                if (!TextUtils.isEmpty(value)) {
                    if (!value.endsWith("/")) {
                        value += "/";
                    }
                    url = value + url.substring(key.length());
                }
            }
        }
        return url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public BusinessRequest setShowToast(boolean value) {
        this.showToast = value;
        return this;
    }

    public BusinessRequest setShowProgress(boolean value) {
        this.showProgress = value;
        return this;
    }

    @Override
    protected void prepare() {
        // Scheme-prefixed URLs are mapped first, and anything still lacking "://" is appended to
        // baseUrl as a path.
        String url = resolveUrl(getUrl());
        if (!url.contains("://")) {
            url = baseUrl.concat(url);
        }
        setUrl(url);
        setTimeout(30000);
        MSHttpRequestParams parms = getParams();
        if (signRequest) {
            parms.clear();
        }
        String data;
        // Method 0 signs an empty body; other methods sign the parameters as JSON text, or "" when
        // there are none.
        if (getMethod() == 0)
            data = "";
        else {
            JSONObject json = parms.toJson();
            if (json.length() == 0)
                data = "";
            else
                data = json.toString();
        }
        // Unsigned requests get no headers from this class at all, not even _appName or _channel.
        if (signRequest) {
            setHeaders(buildHeaders(timestamp, data));
        }
        // The parser is created now from responseType, so Builder.setResponseType only needs to
        // run before the request is prepared.
        setResponseHandler(createResponseHandler(responseType));
        return;
    }

    /**
     * Dismisses and forgets the shared relogin dialog under the same lock that showReloginDialog
     * uses, so a later failure can show a fresh dialog.
     */
    public static void closeReloginDialog() {
        synchronized (dialogLock) {
            if (reloginDialog != null) {
                reloginDialog.dismiss();
                reloginDialog = null;
            }
        }
    }

    /**
     * Returns headers in insertion order; _token and _userId appear only when the session holds a
     * non-empty token.
     */
    public static Map<String, String> buildHeaders(String timestamp, String data) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String token = Session.getInstance().getUser().getToken();

        if (!TextUtils.isEmpty(token)) {
            // The token is encrypted together with the timestamp and hex-encoded, and this
            // encrypted form, not the raw token, is both sent and signed.
            token = IOUtils.bytesToHex(CryptoUtil.encryptToken(token, timestamp));
            headers.put("_token", token);
            headers.put("_userId", Session.getInstance().getUser().getUserId());
        }
        headers.put("_appName", "circle");
        headers.put("_channel", channel);
        headers.put("_deviceId", DeviceUtils.getDeviceUuid());
        headers.put("_deviceType", Build.MODEL);
        headers.put("_osv", String.format("Android%s", Build.VERSION.RELEASE));
        headers.put("_appv", String.valueOf(AppUtils.getVersionCode()));
        headers.put("_time", timestamp);
        // The signature is computed last, from the same body and the timestamp already sent in
        // _time.
        headers.put("_sign", generateSign(data, token, timestamp));

        return headers;
    }

    // MD5 over the body, the encrypted token, the time and the user id.
    private static String generateSign(String data, String token, String timestamp) {
        StringBuilder builder = new StringBuilder();
        // Example: body {"a":1} with no token hashes {"a":1}&_time=123, while with an encrypted
        // token T it hashes {"a":1}&_token=T&_time=123&_userId= followed by the uid.
        if (!TextUtils.isEmpty(data)) {
            builder.append(data);
            builder.append("&");
        }
        if (!TextUtils.isEmpty(token)) {
            builder.append("_token=");
            builder.append(token);
            builder.append("&");
            builder.append("_time=");
            builder.append(timestamp);
            builder.append("&");
            builder.append("_userId=");
            builder.append(Session.getInstance().getUser().getUid());
        } else {
            builder.append("_time=");
            builder.append(timestamp);
        }

        String md5 = CryptoUtil.getMd5String(builder.toString());
        return md5;
    }

    /**
     * Maps a type name to a parser; any unrecognised name, including null, falls back to the
     * Base64 JSON envelope parser.
     */
    private MSHttpResponseHandler createResponseHandler(String responseType) {
        MSHttpResponseHandler responseHandler;
        if (TextUtils.equals("RESPONSE_TYPE_JSON_BASE64", responseType)) {
            responseHandler = new BusinessJsonResponseHandler(true);
        } else if (TextUtils.equals("BUSINESS_RESPONSE_TYPE_JSON", responseType)) {
            responseHandler = new BusinessJsonResponseHandler(false);
        } else if (TextUtils.equals("RESPONSE_TYPE_JSON", responseType)) {
            responseHandler = new JsonResponseHandler();
        } else if (TextUtils.equals("RESPONSE_TYPE_IMAGE", responseType)) {
            responseHandler = new BytesResponseHandler();
        }else if (TextUtils.equals("RESPONSE_TYPE_TEXT", responseType)){
            responseHandler = new TextResponseHandler();
        }else {
            responseHandler = new BusinessJsonResponseHandler(true);
        }
        return responseHandler;
    }

    @Override
    protected void dispatchStart() {
        // The progress dialog appears only when an activity is in front; otherwise showProgress
        // has no effect and progressDialog stays null.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (showProgress && activity != null) {
            progressDialog = new ProgressDialog();
            if (progressMessage == null) {
                progressDialog.setMessage(activity.getString(R.string.loading));
            } else {
                progressDialog.setMessage(progressMessage);
            }
            // The user cannot cancel the dialog, and dispatchSuccess dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.showDialog();
        }
        super.dispatchStart();
    }

    @Override
    protected void dispatchSuccess(){
        // The base class is notified first; the field is then cleared, so a repeated call does
        // nothing more.
        super.dispatchSuccess();
        if(progressDialog != null){
            progressDialog.dismissSafely();
            progressDialog = null;
        }
    }

    @Override
    protected void dispatchFailure(MSHttpException e, Object response) {
        // Only failures carrying ERRCODE_BUSINESS_FAILURE are checked for result "10"; parse
        // errors from the response handler carry another code and go to the toast path.
        if (handleLoginError && e instanceof BusinessRequestException) {
            if (e.getErrorCode() == BusinessRequestException.ERRCODE_BUSINESS_FAILURE) {
                BusinessRequestException be = (BusinessRequestException) e;
                switch (be.getResult()) {
                    case "10":
                        // A logged-in registered user is logged out after a 1000 delay on the
                        // global queue, while guests or logged-out users get the relogin dialog;
                        // either way this branch skips the toast.
                        if (Session.getInstance().isLoggedIn() && !Session.getInstance().getUser().isGuest()) {
                            GlobalThreadQueue.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager.logout(false);
                                }
                            }, 1000);
                        } else {
                            showReloginDialog();
                        }
                        super.dispatchFailure(e, response);
                        return ;
                }
            }
        }

        // Other failures show the exception message as a toast, but only when showToast is on and
        // the front activity is a ToolbarActivity.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (showToast && activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).toast(e.getMessage());
        }
        super.dispatchFailure(e, response);
    }

    private void showReloginDialog() {
        synchronized (dialogLock) {
            // No dialog is created while one is open or a login is in progress, so many failing
            // requests produce at most one dialog.
            if (reloginDialog == null && !LoginManager.isLoggingIn()) {
                reloginDialog = new AlertDialog();
                reloginDialog.setTitleRes(R.string.business_request_001)
                        .setMessageRes(R.string.business_request_002)
                        .setLabelResIds(R.string.cancel, R.string.business_request_003)
                        .enableCancel(false)
                        .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialog dialog, int switcher) {
                                // Cleared before acting, so a later failure can show a new dialog.
                                reloginDialog = null;
                                // Index 0 resets the user, starts an automatic login and returns
                                // to the home activity unless a room is running; any other index
                                // opens the login page.
                                if (switcher == 0) {
                                    Session.getInstance().getUser().reset();
                                    LoginManager.autoLogin(false, null);
                                    if(!RoomActivity.isRunning()) {
                                        ActivityManager.getInstance().backTo(ActivityManager.getInstance().getHomeActivity(), 0, null);
                                    }
                                } else {
                                    LoginManager.openLoginPage();
                                    Session.getInstance().getUser().reset();
                                }
                            }
                        }).showDefault();
            }
        }
    }

    /**
     * Collects options on a fresh request whose timestamp is already fixed; build returns that
     * same instance, so Builder calls made after build still change it.
     */
    public static class Builder {
        private BusinessRequest request;

        public Builder() {
            request = new BusinessRequest();
        }

        public String getTimestamp() {
            return request.getTimestamp();
        }

        public Builder setResponseType(String value) {
            request.responseType = value;
            return this;
        }

        public Builder setAutoSign(boolean value) {
            request.signRequest = value;
            return this;
        }

        /**
         * The object is stored as the request tag rather than as a parameter, so prepare does not
         * include it in the signed data.
         */
        public Builder setRequestBody(Object object) {
            request.setTag(object);
            return this;
        }

        public Builder setUrl(String url) {
            request.setUrl(url);
            return this;
        }

        public Builder setMethod(int method) {
            request.setMethod(method);
            return this;
        }

        public Builder setRawParams(String data) {
            request.getParams().setContentType(data);
            return this;
        }

        public Builder addParam(String name, Object value) {
            request.getParams().put(name, value);
            return this;
        }

        public Builder setCallback(IHttpCallback callback) {
            request.setCallback(callback);
            return this;
        }

        public Builder setShowToast(boolean value) {
            request.showToast = value;
            return this;
        }

        public Builder setShowProgress(boolean value) {
            request.showProgress = value;
            return this;
        }

        public BusinessRequest build() {
            return request;
        }
    }
}
