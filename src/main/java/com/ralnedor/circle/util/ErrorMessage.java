/*
 * Looks up user-facing error text in a bundled JSON asset shaped as category, then code, then
 * message. The file is read lazily once and shared by all lookups, and missing categories or codes
 * fall back to a default.
 */
package com.ralnedor.circle.util;

import android.text.TextUtils;

import com.ralnedor.foundation.utils.FileUtils;

import org.json.JSONObject;

public class ErrorMessage {

    private static JSONObject messages;

    public static synchronized void loadMessages() {
        if (messages == null) {
            try {
                String text = FileUtils.readAsset("error/errormsg-zh_CN.json");
                messages = new JSONObject(text);
            } catch (Exception e) {
                // If reading or parsing fails, an empty object is cached. Later calls do not
                // retry, and every lookup returns its default.
                messages = new JSONObject();
            }
        }
    }

    public static String getMessage(String category, String errorCode, String defaultMsg) {
        loadMessages();

        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(category)) {
            JSONObject cat = messages.optJSONObject(category);
            if (cat != null) {
                return cat.optString(errorCode, defaultMsg);
            }
        }

        return defaultMsg;
    }

    /**
     * The code doubles as its own default. For example, code 404 with no entry in the category
     * returns "404".
     */
    public static String getMessage(String category, long code) {
        String codeString = String.valueOf(code);
        return getMessage(category, codeString, codeString);
    }
}
