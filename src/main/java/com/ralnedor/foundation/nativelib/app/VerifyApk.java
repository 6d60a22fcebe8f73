/*
 * Declares a native APK check that takes a Context; nativelib loads when the class first
 * initializes.
 */
package com.ralnedor.foundation.nativelib.app;

import android.content.Context;

/**
 * 校验Apk
 */


public class VerifyApk {
    static {
        System.loadLibrary("nativelib");
    }

    public static native boolean verifyApk(Context context);
}
