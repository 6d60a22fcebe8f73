/*
 * Exposes a native stack blur that works on the passed Bitmap and returns nothing; nativelib loads
 * when the class initializes.
 */
package com.ralnedor.foundation.nativelib.graphics;

import android.graphics.Bitmap;

/**
 * 伪模糊
 */

public class BitmapUtils {
    static {
        System.loadLibrary("nativelib");
    }

    /**
     * 伪模糊，高斯模糊效果
     * @param radius 值越大，越模糊
     */
    public static native void stackBlur(Bitmap bmp, int radius);
}
