/*
 * Forwards clicks on the popup's my-mic entry to the activity's onMyMicClick, which closes the
 * popup and opens the MyMicSequence screen or the login page.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

class MainActivityMyMicClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityMyMicClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onMyMicClick(view);
    }
}
