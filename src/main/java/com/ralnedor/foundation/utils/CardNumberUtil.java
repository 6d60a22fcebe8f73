/*
 * Validates card numbers by their Luhn check digit and attaches a grouping TextWatcher to an
 * EditText.
 */
package com.ralnedor.foundation.utils;

import android.widget.EditText;

public class CardNumberUtil {

    /**
     * Treats the last character as the check digit and compares it with the digit computed from
     * the rest; input shorter than two characters or holding any non-digit gives false.
     */
    public static boolean isValid(String cardNumber){

        if(cardNumber.length() == 0)
            return false;

        String digitsOnly = cardNumber.substring(0,cardNumber.length()-1);

        char calculated = computeCheckDigit(digitsOnly);

        if(calculated != 'N' && cardNumber.charAt(cardNumber.length()-1) == calculated)
            return true;

        return false;

    }

    private static char computeCheckDigit(String cardNumber){

        if(cardNumber == null || cardNumber.trim().length() == 0 || !cardNumber.matches("\\d+")){

            return 'N';

        }

        char[] chars = cardNumber.trim().toCharArray();

        int sum = 0;


        // From the rightmost digit, every other digit (j even) is doubled and its digits summed:
        // 7992739871 sums to 67, so the check digit is 10 - 7 = 3.
        for(int i=chars.length-1,j=0;i>=0;i--,j++){

            int k = chars[i] - '0';


            if(j%2 == 0){

                k *= 2;

                k = k/10 + k%10;

            }

            sum += k;

        }


        sum = sum%10;


        return sum == 0 ? '0' : (char) ('0' + (10 - sum));

    }


    public static void addFormatting(EditText editText) {

        editText.addTextChangedListener(new CardNumberWatcher(editText));

    }

}
