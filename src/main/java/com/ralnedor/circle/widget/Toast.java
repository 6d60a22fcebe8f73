/*
 * Shows a short message through the current activity's toast method when that activity is a
 * ToolbarActivity, and does nothing otherwise.
 */
package com.ralnedor.circle.widget;

import android.app.Activity;
import android.os.Looper;

import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.app.ActivityManager;

public class Toast {

    public static void showToast(String message) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity instanceof ToolbarActivity) {
            // Off the main thread, the call is posted to the UI thread as a ToastShowTask.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ((ToolbarActivity) activity).toast(message);
            } else {
                activity.runOnUiThread(new ToastShowTask(activity, message));
            }
        }
    }

    public static void showToast(int resourceId) {
        showToast(Foundation.getInstance().getContext().getString(resourceId));
    }
}
