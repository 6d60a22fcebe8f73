package com.ralnedor.circle.activity.main;

import android.view.View;

class MainActivity$2 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.performStartLiveClick(activity, view);
    }
}
