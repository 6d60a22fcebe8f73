/*
 * Handles the password check for a third-party user managing a bank card, reached after checkBind
 * reports a bound account. Success and failure match MyEarningActivityManageCardPasswordListener,
 * but the activity is reached through the callback that created this listener.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.InputLoginPassWordDialog;
import com.ralnedor.foundation.app.ActivityManager;

class MyEarningActivityThirdPartyManageCardPasswordListener implements InputLoginPassWordDialog.OnCheckResultListener {
    /**
     * The callback is kept so that callback.activity is available for the failure toast.
     */
    final  MyEarningActivityManageCardCheckBindCallback callback;

    MyEarningActivityThirdPartyManageCardPasswordListener(MyEarningActivityManageCardCheckBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckResult(InputLoginPassWordDialog dialog, boolean result, String token) {
        if(result) {
            StatisticsData.trackMyView("wd_sy_glyhk_qd");
            dialog.dismissAllowingStateLoss();
            ActivityManager.getInstance().startActivity(".activity.user.options.SetBankCard");
        } else {
            // The activity is two hops away here: this listener, then the callback, then the
            // activity.
            this.callback.activity.toast(token);
        }

    }
}
