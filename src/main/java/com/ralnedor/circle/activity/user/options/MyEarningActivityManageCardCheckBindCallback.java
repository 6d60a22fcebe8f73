/*
 * Handles the checkBind response when a third-party user taps manage card. If isBind is true, it
 * records the tracking event and opens the password dialog with a listener that leads to
 * SetBankCard. Otherwise it shows the bind dialog.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class MyEarningActivityManageCardCheckBindCallback extends HttpCallbackEmptyImplements {
    final  MyEarningActivity activity;

    MyEarningActivityManageCardCheckBindCallback(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        JSONObject jsonTmp = (JSONObject) response;
        // optBoolean returns false when the key is absent, so a missing flag counts as not bound.
        boolean isBind = jsonTmp.optBoolean("isBind");
        if (isBind) {
            StatisticsData.trackMyView("wd_sy_glyhk");
            // The listener receives this callback, not the activity, and reaches the activity
            // through its activity field.
            this.activity.showPasswordDialog(new MyEarningActivityThirdPartyManageCardPasswordListener(this));
        } else {
            this.activity.showBindCardDialog();
        }

    }
}
