/*
 * Checks runtime permissions against the current activity and routes each outcome to a caller's
 * callback. When every permission is already granted, the callback is posted straight to
 * GlobalThreadQueue. Otherwise the callback is queued and a system request starts, sometimes
 * behind a rationale dialog. dispatchPermissionResult later pops the oldest queued callback and
 * posts the result to it, so callbacks are matched to results only by first-in, first-out order.
 */
package com.ralnedor.foundation.utils;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.R;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.LinkedList;

public class RuntimePermissionRequest {
    /**
     * Callbacks waiting for a system permission result, oldest first; every access locks on the
     * list itself.
     */
    private static LinkedList<OnRequestPermissionsResultCallback> pendingCallbacks = new LinkedList<>();

    public static boolean requestPermission(String permission, String tips, OnRequestPermissionsResultCallback onRequestPermissionsResultCallback) {
        return requestPermissions(new String[] { permission }, tips, onRequestPermissionsResultCallback);
    }

    /**
     * Returns false only when there is no current activity; then no request is made and the
     * callback is never called.
     */
    public static boolean requestPermissions(final String[] permissions, String tips, final OnRequestPermissionsResultCallback onRequestPermissionsResultCallback) {
        boolean isContinue = false;
        final Activity activityContext = ActivityManager.getInstance().getCurrentActivity();
        if(activityContext != null) {
            isContinue = true;
            Application appContext = Foundation.getInstance().getApplication();
            boolean granted = true;
            boolean denied = false;
            // Holds the current check result for each permission, but is handed to the callback
            // only when all of them are granted.
            final int[] grantResults = new int[permissions.length];
            for(int ii = 0; ii < permissions.length; ii++) {
                String permission = permissions[ii];
                grantResults[ii] = ActivityCompat.checkSelfPermission(appContext, permission);
                if(grantResults[ii] == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    // Example: for {A, B} with A granted and B denied with the rationale flag set,
                    // granted ends false and denied ends true, so a non-empty tips string shows
                    // the dialog first.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(activityContext, permission)) {
                        denied = true;
                    }
                }
            }
            if(granted) {
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestPermissionsResultCallback.onPermissionsResult(permissions, grantResults);
                    }
                });
            } else {
                // Queued before the request starts so the callback is already waiting when the
                // result is dispatched.
                synchronized (pendingCallbacks) {
                    pendingCallbacks.add(onRequestPermissionsResultCallback);
                }
                if (denied && !TextUtils.isEmpty(tips)) {
                    // The dialog can't be dismissed without pressing OK, so the system request
                    // follows once the user acknowledges the tips.
                    new AlertDialog.Builder(activityContext).setMessage(tips).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activityContext, permissions, BaseToolbarActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(activityContext, permissions, BaseToolbarActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
                }
            }
        }
        return isContinue;
    }

    public static void dispatchPermissionResult(final String[] permissions, final int[] grantResults) {
        synchronized(pendingCallbacks) {
            // With nothing queued, the result is dropped.
            if(pendingCallbacks.size() != 0) {
                final OnRequestPermissionsResultCallback onRequestPermissionsResultCallback = pendingCallbacks.remove(0);
                // The callback runs on GlobalThreadQueue after a 300 ms delay rather than inline.
                GlobalThreadQueue.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequestPermissionsResultCallback.onPermissionsResult(permissions, grantResults);
                    }
                }, 300L);
            }
        }
    }

    public interface OnRequestPermissionsResultCallback {
        void onPermissionsResult(String[] permissions, int[] grantResults);
    }
}
