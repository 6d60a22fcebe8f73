// Stand-in for the Alipay SDK (not served by any registry): every payment answers resultStatus 6001 (the user
// cancelled), unless a test sets another status with PayTask.setResultStatus(...), e.g. "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    /** Test hook: the resultStatus that pay() answers ("6001" at start). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
