/*
 * Completes DeviceUtils.requestDeviceId: when the first requested permission is granted, it passes
 * the telephony device ID to DeviceUtils.saveDeviceUuid; otherwise it passes an empty string, so
 * that method builds its value from other inputs.
 */
package com.ralnedor.foundation.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

final class DeviceIdPermissionCallback implements RuntimePermissionRequest.OnRequestPermissionsResultCallback {

    final Context context;

    DeviceIdPermissionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceUtils.saveDeviceUuid(tm.getDeviceId());
        } else {
            DeviceUtils.saveDeviceUuid("");
        }
    }
}
