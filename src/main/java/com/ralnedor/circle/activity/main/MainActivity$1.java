package com.ralnedor.circle.activity.main;

import android.view.View;

import com.ralnedor.circle.util.StatisticsData;

class MainActivity$1 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatisticsData.trackEvent("lg");
        activity.popupWindow.dismiss();
    }
}
