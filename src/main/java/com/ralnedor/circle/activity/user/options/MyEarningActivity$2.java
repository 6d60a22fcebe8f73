package com.ralnedor.circle.activity.user.options;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class MyEarningActivity$2 extends HttpCallbackEmptyImplements {
    final  MyEarningActivity activity;

    MyEarningActivity$2(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        JSONObject jsonTmp = (JSONObject)response;
        Boolean isBind = Boolean.valueOf(jsonTmp.optBoolean("isBind"));
        if(isBind.booleanValue()) {
            this.activity.openWithDrawPasswordCheck();
        } else {
            this.activity.showBindCardDialog();
        }

    }
}
