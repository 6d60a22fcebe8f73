/*
 * Wraps a raw payment answer. parse must run before getResultStatus, which returns null until
 * parse finds a resultStatus part.
 */
package com.ralnedor.circle.pay.alipay;

/**
 * Alipay's answer: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private final String raw;
    private String resultStatus;

    public PayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        // A null raw string gives no parts. For example, "resultStatus={9000};memo={}" yields
        // "9000". If several parts match, the last one wins.
        for (String part : raw == null ? new String[0] : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
