/*
 * Forwards clicks on the popup's start-live entry through MainActivity's static bridge, because
 * onStartLiveClick is private.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

class MainActivityStartLiveClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityStartLiveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.performStartLiveClick(activity, view);
    }
}
