/*
 * Handles the password check result for withdrawal. On success it dismisses the dialog, requests
 * the bank card and records the tracking event. On failure it shows the token string as a toast.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.InputLoginPassWordDialog;

class MyEarningActivityWithdrawPasswordListener implements InputLoginPassWordDialog.OnCheckResultListener {
    final  MyEarningActivity activity;

    MyEarningActivityWithdrawPasswordListener(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckResult(InputLoginPassWordDialog dialog, boolean result, String token) {
        if(result) {
            dialog.dismissAllowingStateLoss();
            // The token from a successful check travels through
            // MyEarningActivityWithdrawBankCardCallback to the WithDraw screen as validToken.
            this.requestWithDraw(token);
            StatisticsData.trackMyView("wd_sy_tx_mm_qd");
        } else {
            this.activity.toast(token);
        }

    }

    private void requestWithDraw(String token) {
        BusinessRequestFactory.getBankCard(true, new MyEarningActivityWithdrawBankCardCallback(this, token)).execute();
    }
}
