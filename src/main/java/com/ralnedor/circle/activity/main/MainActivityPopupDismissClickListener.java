/*
 * Handles clicks on the popup's background: it records the lg statistics event and dismisses the
 * popup directly, since the listener only fires while the popup exists.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

import com.ralnedor.circle.util.StatisticsData;

class MainActivityPopupDismissClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityPopupDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatisticsData.trackEvent("lg");
        activity.popupWindow.dismiss();
    }
}
