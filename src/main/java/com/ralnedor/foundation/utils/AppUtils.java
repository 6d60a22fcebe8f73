package com.ralnedor.foundation.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralnedor.foundation.Foundation;

public class AppUtils {

    /** The app's versionCode from its manifest, 0 when it can't be read. */
    public static int getVersionCode() {
        Context context = Foundation.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
