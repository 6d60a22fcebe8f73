package com.ralnedor.foundation.nativelib.crypto;

/**
 * 加密
 */

public class CryptoUtil {
    static {
        System.loadLibrary("nativelib");
    }

    public static native byte [] encryptPassword(String plain, String md5);

    public static native byte [] encryptToken(String plain, String md5);

    public static native String getMd5String(String token);
}
