package com.ralnedor.foundation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneNumberUtilsTest {

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        assertTrue(PhoneNumberUtils.isMobileNumber("13812345678"));
        // Spaces, dashes and a +86 prefix do not stop a number from matching.
        assertTrue(PhoneNumberUtils.isMobileNumber("+86 138-1234-5678"));
        // A second digit of 2 falls outside 3 to 9.
        assertFalse(PhoneNumberUtils.isMobileNumber("12812345678"));
        // Ten digits are one too few.
        assertFalse(PhoneNumberUtils.isMobileNumber("1381234567"));
        assertFalse(PhoneNumberUtils.isMobileNumber("1381234567a"));
        assertFalse(PhoneNumberUtils.isMobileNumber(""));
    }

    @Test
    public void anAccountIsThePlus86FormOfTheDigits() {
        assertEquals("+8613812345678", PhoneNumberUtils.formatNumber("138 1234 5678", "zh-cn"));
        // Input already in +86 form comes back unchanged.
        assertEquals("+8613812345678", PhoneNumberUtils.formatNumber("+8613812345678", "zh-cn"));
    }
}
