package com.ralnedor.circle.activity.main;

import android.view.View;

class MainActivity$3 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onMyMicClick(view);
    }
}
