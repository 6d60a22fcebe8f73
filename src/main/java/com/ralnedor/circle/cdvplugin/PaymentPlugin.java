/*
 * Bridges a web-side "pay" call to either the Alipay or the WeChat Pay client and reports the
 * outcome back through the Cordova callback. execute stores the caller's CallbackContext in a
 * field, and handlePayment parses the order JSON, records orderId and picks the provider. The
 * provider callbacks later read both fields to answer the web side, then clear the context. A
 * progress dialog is shown only for WeChat Pay. It is dismissed on any WeChat outcome and when the
 * activity pauses, and every dialog call is routed through the main looper.
 */
package com.ralnedor.circle.cdvplugin;

import android.os.Looper;

import com.ralnedor.circle.R;
import com.ralnedor.circle.pay.IPayResultCallback;
import com.ralnedor.circle.pay.alipay.AliPay;
import com.ralnedor.circle.pay.wxpay.WXPay;
import com.ralnedor.circle.widget.ProgressDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPlugin extends CordovaPlugin {

    /**
     * Holds the context of the most recent "pay" request; a second request before the first
     * finishes overwrites it, and so does orderId.
     */
    CallbackContext callbackContext;
    String orderId;
    private ProgressDialog progressDialog;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {

        // Returning true tells Cordova the action was handled even though the result arrives later
        // through the stored context; other actions return false.
        if ("pay".equals(action)) {
            this.callbackContext = callbackContext;
            handlePayment(args);
            return true;
        }

        return false;
    }

    @Override
    public void onPause(boolean multitasking) {
        // Pausing, for example while the payment app is in front, removes the WeChat progress
        // dialog so it is not left over the page.
        dismissProgress();
    }

    private void handlePayment(CordovaArgs args) {
        String type = args.optString(0);
        String result = args.optString(1);
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            orderId = obj.optString("orderId", "");
            // A missing return_code defaults to "FAIL", so {"orderId":"42"} with no return_code is
            // rejected with an empty error and a toast of return_msg.
            if ("FAIL".equalsIgnoreCase(obj.optString("return_code", "FAIL"))) {
                callbackContext.error("");
                callbackContext = null;
                Toast.showToast(obj.optString("return_msg", ""));
            } else {
                // A type other than "ali" or "wx" calls neither provider, and the request gets no
                // reply.
                if ("ali".equals(type)) {
                    payByAli(obj);
                } else if ("wx".equals(type)) {
                    payByWx(obj);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON only shows a toast.
            Toast.showToast(R.string.payment_003);
        }
    }

    private void payByAli(JSONObject obj) {
        AliPay aliPay = new AliPay();
        aliPay.pay(obj, new IPayResultCallback() {
            @Override
            public void onSuccess() {
                // Success and error both hand orderId back, so the page can tell which order
                // finished; cancel sends an empty string instead.
                callbackContext.success(orderId);
                callbackContext = null;
            }

            @Override
            public void onError(String error) {
                callbackContext.error(orderId);
                callbackContext = null;
            }

            @Override
            public void onCancel() {
                callbackContext.error("");
                callbackContext = null;
            }
        });
    }

    private void payByWx(JSONObject obj) {
        // The dialog goes up before WXPay starts, and each of the three outcomes below takes it
        // down before replying.
        showProgress(this.cordova.getActivity().getString(R.string.payment_005));
        WXPay wxPay = new WXPay();
        wxPay.pay(obj, new IPayResultCallback() {
            @Override
            public void onSuccess() {
                dismissProgress();
                callbackContext.success(orderId);
                callbackContext = null;
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                callbackContext.error(orderId);
                callbackContext = null;
            }

            @Override
            public void onCancel() {
                dismissProgress();
                callbackContext.error("");
                callbackContext = null;
            }
        });
    }


    /**
     * show progress
     *
     * @param message loading message
     */
    private void showProgress(final CharSequence message) {
        // Off the main looper the call is passed to GlobalThreadQueue and repeated from there; on
        // it, any old dialog is dismissed first so only one is referenced.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    showProgress(message);
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismissSafely();
            }
            progressDialog = new ProgressDialog();
            progressDialog.setMessage(message);

            progressDialog.showDialog();
        }
    }

    /**
     * dismiss progress
     */
    final void dismissProgress() {
        // Uses the same looper check as showProgress. Nulling the field makes repeated calls, such
        // as onPause after a WeChat result, do nothing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismissSafely();
                progressDialog = null;
            }
        }
    }
}
