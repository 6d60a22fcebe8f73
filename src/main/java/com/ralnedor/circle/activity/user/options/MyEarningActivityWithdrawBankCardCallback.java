/*
 * Runs as the last step of withdrawal, after the password check succeeds, and uses the getBankCard
 * response to choose the next screen. A JSONObject response becomes a CardInfo that is passed,
 * with the validation token, to the WithDraw screen. Null or any other response type sends the
 * user to SetBankCard instead.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Intent;

import com.ralnedor.circle.bean.CardInfo;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class MyEarningActivityWithdrawBankCardCallback extends HttpCallbackEmptyImplements {
    final  MyEarningActivityWithdrawPasswordListener listener;
    /**
     * This is the token returned by the successful password check, forwarded unchanged.
     */
    final  String token;

    MyEarningActivityWithdrawBankCardCallback(MyEarningActivityWithdrawPasswordListener listener, String str) {
        this.listener = listener;
        this.token = str;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        if(response != null && response instanceof JSONObject) {
            CardInfo info = new CardInfo((JSONObject)response);
            Intent intent = new Intent();
            // The receiving screen must read the same keys: the CardInfo class name for the card
            // and "validToken" for the token.
            intent.putExtra(CardInfo.class.getName(), info);
            intent.putExtra("validToken", this.token);
            ActivityManager.getInstance().startActivity(".activity.user.options.WithDraw", intent);
        } else {
            ActivityManager.getInstance().startActivity(".activity.user.options.SetBankCard");
        }

    }
}
