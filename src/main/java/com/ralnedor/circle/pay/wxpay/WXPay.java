/*
 * Sends a WeChat Pay request built from server-supplied JSON and relays the result to an
 * IPayResultCallback. pay stores the callback in a static field and sends the request.
 * handleResponse, a static method, receives the WeChat response, reports it and clears the field.
 * If the request cannot be sent, a toast appears and an error is posted to the same callback.
 */
package com.ralnedor.circle.pay.wxpay;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.pay.IPayResultCallback;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import org.json.JSONObject;

public class WXPay {

    /**
     * Static, so one pending callback is shared by every WXPay instance and by handleResponse.
     */
    static IPayResultCallback callback;

    public void pay(JSONObject params, IPayResultCallback callback) {
        this.callback = callback;
        sendPayRequest(params);
    }

    /**
     * errCode 0 calls onSuccess, and -1 calls onError with errStr. Any other code calls onCancel.
     * The field is cleared afterwards, so a later response reaches no callback until pay runs
     * again.
     */
    public static void handleResponse(BaseResp resp) {
        if (callback != null) {
            if (resp.errCode == 0) {
                callback.onSuccess();
            } else if (resp.errCode == -1) {
                callback.onError(resp.errStr);
            } else {
                callback.onCancel();
            }
            callback = null;
        }
    }

    private static void sendPayRequest(JSONObject params) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(Application.getInstance(), null);
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        PayReq req = new PayReq();
        req.appId = "WECHAT_APP_ID_PLACEHOLDER";
        // Each field comes from a lowercase JSON key; optString yields an empty string for a
        // missing key.
        req.partnerId = params.optString("partnerid");
        req.prepayId = params.optString("prepayid");
        req.nonceStr = params.optString("noncestr");
        req.timeStamp = params.optString("timestamp");
        req.packageValue = params.optString("package");
        req.sign = params.optString("sign");
        req.extData = "";

        // On failure the callback is not cleared, so a later handleResponse could still reach it.
        if (!msgApi.sendReq(req)) {
            Toast.showToast(R.string.payment_002);
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(Application.getInstance().getString(R.string.payment_002));
                    }
                }
            });
        }
    }
}
