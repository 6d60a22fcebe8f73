package com.ralnedor.foundation.nativelib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密
 * <p>
 * The native library is not part of the project: the natives have Java bodies. encryptPassword and encryptToken
 * are AES-128 (ECB, PKCS5 padding) keyed by the MD5 of their key argument, so that the server can decrypt them
 * with the same key (the time stamp or the SMS code the request carries); decrypt is that server side.
 */

public class CryptoUtil {

    /**
     * The md5 argument is a key string, not a key. crypt hashes it again to get the AES key.
     */
    public static byte [] encryptPassword(String plain, String md5) {
        return crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), md5);
    }

    public static byte [] encryptToken(String plain, String md5) {
        return crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), md5);
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes: 16 digest bytes give 32 characters.
     */
    public static String getMd5String(String token) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(token)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * A wrong key or corrupt input fails in doFinal and surfaces as IllegalArgumentException.
     */
    public static String decrypt(byte[] encrypted, String md5) {
        return new String(crypt(Cipher.DECRYPT_MODE, encrypted, md5), StandardCharsets.UTF_8);
    }

    private static byte[] md5(String text) {
        try {
            // Every Java platform must provide MD5, so the IllegalStateException is not expected
            // to occur.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] input, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // MD5 always yields 16 bytes, so any key string becomes an AES-128 key. Decrypting
            // needs the same string.
            cipher.init(mode, new SecretKeySpec(md5(key), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
