/*
 * Small helpers for parsing numbers, hex-encoding bytes, reading streams as text and closing
 * resources without passing on errors.
 */
package com.ralnedor.foundation.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {

    public static long parseLong(String val) {
        return parseLongOrDefault(val, 0L);
    }

    /**
     * Null, empty, non-numeric and out-of-range text all give defaultVal; both 12a and
     * 9223372036854775808 do.
     */
    public static long parseLongOrDefault(String val, long defaultVal) {
        if (!TextUtils.isEmpty(val)) {
            try {
                return Long.parseLong(val);
            } catch (Exception e) {
                return defaultVal;
            }
        }

        return defaultVal;
    }

    public static String bytesToHex(byte[] buft) {
        if (buft == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (byte bt: buft) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes ff rather than ffffffff;
            // single digits get a leading 0, so bytes 0x0A and 0xFF give 0aff.
            String hex = Integer.toHexString(bt & 0xFF);
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }

        return sb.toString();
    }

    public static String readStream(InputStream is) throws IOException {
        return readStreamAs(is, "utf-8");
    }

    /**
     * A null or empty charset falls back to UTF-8. A newline is appended after each line, so
     * non-empty output always ends with one and CRLF endings become LF. The reader is not closed
     * here; the caller closes the stream.
     */
    public static String readStreamAs(InputStream is, String charset) throws IOException {
        charset = TextUtils.isEmpty(charset) ? "utf-8" : charset;

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
        StringBuilder result = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            result.append(line).append("\n");
        }

        return result.toString();
    }

    /**
     * Ignores null; an IOException on close is logged with the class name and swallowed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("IOException", c.getClass().getSimpleName() + " can't be closed!!");
            }
        }
    }
}
