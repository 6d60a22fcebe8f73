/*
 * Carries an activity and a message to the UI thread and calls toast there; the cast relies on
 * Toast.showToast having checked the activity's type.
 */
package com.ralnedor.circle.widget;

import android.app.Activity;

import com.ralnedor.circle.app.ToolbarActivity;

final class ToastShowTask implements Runnable {

    
    ToastShowTask(Activity activity, String s) {
        this.activity = activity;
        message = s;
    }

    
    public void run() {
        ((ToolbarActivity)activity).toast(message);
    }

    final Activity activity;
    final String message;
}
