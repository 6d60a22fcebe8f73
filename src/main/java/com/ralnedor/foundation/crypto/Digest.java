package com.ralnedor.foundation.crypto;

import com.ralnedor.foundation.nativelib.crypto.CryptoUtil;

public class Digest {

    /** Hex MD5 of the text. */
    public static String hash(String text) {
        return CryptoUtil.getMd5String(text);
    }
}
