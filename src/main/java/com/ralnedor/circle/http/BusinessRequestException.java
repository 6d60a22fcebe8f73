/*
 * Carries the business result code and message reported by the server, always under
 * ERRCODE_BUSINESS_FAILURE, so dispatch code can branch on the result string.
 */
package com.ralnedor.circle.http;

import com.ralnedor.foundation.net.MSHttpException;

public class BusinessRequestException extends MSHttpException {
    public static final int ERRCODE_BUSINESS_FAILURE = -201;
    public static final int ERRCODE_RESULT_ENCODE_ERROR = -202;
    private String mResult = "1";

    public BusinessRequestException(String result, String message) {
        super(ERRCODE_BUSINESS_FAILURE, message);
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
