/*
 * Handles the checkBind response when a third-party user taps withdraw. If isBind is true, it
 * continues to openWithDrawPasswordCheck; otherwise it shows the bind dialog. optBoolean returns
 * false for a missing key, so an absent flag is treated as not bound.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class MyEarningActivityWithdrawCheckBindCallback extends HttpCallbackEmptyImplements {
    final  MyEarningActivity activity;

    MyEarningActivityWithdrawCheckBindCallback(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        JSONObject jsonTmp = (JSONObject)response;
        boolean isBind = jsonTmp.optBoolean("isBind");
        if(isBind) {
            this.activity.openWithDrawPasswordCheck();
        } else {
            this.activity.showBindCardDialog();
        }

    }
}
