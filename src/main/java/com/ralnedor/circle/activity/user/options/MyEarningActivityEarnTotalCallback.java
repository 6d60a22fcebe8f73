/*
 * Handles the earnings total response. It reads totalEarn and remainEarn from the JSON object,
 * formats each to two decimals, and writes them through the income_today_006 format string into
 * the activity's title and balance TextViews. A null response or a failed request leaves both
 * TextViews unchanged.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONObject;

class MyEarningActivityEarnTotalCallback extends HttpCallbackEmptyImplements {
    /**
     * These hold the last parsed amounts and are read only within onResponse.
     */
    double remainEarn;
    double totalEarn;
    final  MyEarningActivity activity;

    MyEarningActivityEarnTotalCallback(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        JSONObject jsonObject = (JSONObject)response;
        if(jsonObject != null) {
            this.totalEarn = jsonObject.optDouble("totalEarn");
            this.remainEarn = jsonObject.optDouble("remainEarn");
            DecimalFormat format = new DecimalFormat("0.00");
            // FLOOR rounds toward negative infinity, so 12.349 shows as 12.34 rather than 12.35,
            // and -0.001 shows as -0.01.
            format.setRoundingMode(RoundingMode.FLOOR);
            this.activity.myEarningAllTitle.setText(this.activity.getString(R.string.income_today_006, new Object[]{format.format(this.totalEarn)}));
            this.activity.myEarningBalance.setText(this.activity.getString(R.string.income_today_006, new Object[]{format.format(this.remainEarn)}));
        }

    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {}
}
