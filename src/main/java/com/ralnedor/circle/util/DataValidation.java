package com.ralnedor.circle.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataValidation {
    public static boolean isValidAccount(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        String pattern = "(^[^0-9][0-9a-zA-Z]{3,15}$)|(^[2-9][0-9]{5,6}$)";
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(userId);
        return matcher.matches();
    }

    public static boolean isValidPassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            int length = password.length();
            return length >= 6 && length <= 24 && !Pattern.compile("[\u4e00-\u9fa5]").matcher(password).find();
        }
        return false;
    }

    public static boolean isValidNickname(String nick) {
        if (!TextUtils.isEmpty(nick)) {
            int length = nick.length();
            return length >= 2 && length <= 8 && !(nick.startsWith(" ") || nick.startsWith("　")) && !Pattern.compile("(^[\\u0000-\\u001F])|([\\u0000-\\u001F])").matcher(nick).find();
        }
        return false;
    }

    public static boolean isValidIntro(String intro){
        return intro.length()<=30;
    }
}
