package com.ralnedor.foundation.utils;

import java.util.regex.Pattern;

/**
 * Chinese mobile numbers: the check of a number as typed, and the form the server takes as an account.
 */
public class PhoneNumberUtils {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private static String digits(String number) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        return digits.startsWith("+86") ? digits.substring(3) : digits;
    }

    /** An 11-digit mainland mobile number (spaces, dashes and a leading +86 allowed). */
    public static boolean isMobileNumber(String number) {
        return MOBILE.matcher(digits(number)).matches();
    }

    /** The number as an account: +86 and its digits ("zh-cn" is the only locale the app uses). */
    public static String formatNumber(String number, String locale) {
        return "+86" + digits(number);
    }
}
