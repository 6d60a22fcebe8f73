/*
 * Callback for the auto-login request made in MainActivity.onResume: once a response arrives, it
 * handles the pending notification-click parameters, the step onResume skips while a login is
 * outstanding.
 */
package com.ralnedor.circle.activity.main;

import com.ralnedor.circle.push.NotificationClickHandler;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class MainActivityAutoLoginCallback extends HttpCallbackEmptyImplements {
    final MainActivity activity;

    MainActivityAutoLoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object result) {
        NotificationClickHandler.handlePendingParams();
    }
}
