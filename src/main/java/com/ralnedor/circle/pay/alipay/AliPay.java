/*
 * Runs an Alipay payment and reports its result through an IPayResultCallback. pay stores the
 * callback in a static field, serializes the params to a string and hands doPay to
 * GlobalThreadQueue. doPay calls PayTask there with the current activity, then maps the returned
 * status onto the stored callback.
 */
package com.ralnedor.circle.pay.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ralnedor.circle.pay.IPayResultCallback;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import org.json.JSONObject;

public class AliPay {

    /**
     * Static, so a second pay before the first result arrives replaces the callback both results
     * will reach.
     */
    private static IPayResultCallback payCallback;

    public void pay(JSONObject params, final IPayResultCallback callback) {
        payCallback = callback;

        final String payInfo = params.toString();
        GlobalThreadQueue.getInstance().execute(new Runnable() {
            public void run() {
                doPay(payInfo);
            }
        });
    }

    static void doPay(String payInfo) {
        PayTask alipay = new PayTask(ActivityManager.getInstance().getCurrentActivity());
        String result = alipay.pay(payInfo, true);
        handleResult(result);
    }

    private static void handleResult(String sResult) {
        PayResult result = new PayResult(sResult);
        result.parse();

        String resultStatus = result.getResultStatus();

        // Status 9000 calls onSuccess and 6001 calls onCancel. Statuses 8000, 4000 and 6002 call
        // onError with the status string. Any other status calls no callback.
        if (TextUtils.equals(resultStatus, "9000")
                || TextUtils.equals(resultStatus, "8000")
                || TextUtils.equals(resultStatus, "4000")
                || TextUtils.equals(resultStatus, "6001")) {
            if (TextUtils.equals(resultStatus, "9000")) {
                payCallback.onSuccess();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                payCallback.onCancel();
            } else {
                payCallback.onError(resultStatus);
            }
        } else if (TextUtils.equals(resultStatus, "6002")) {
            payCallback.onError(resultStatus);
        }
    }
}
