/*
 * Callback for a payment's outcome: success, error text, or cancellation.
 */
package com.ralnedor.circle.pay;

public interface IPayResultCallback {

    void onSuccess();

    void onError(String error);

    void onCancel();
}
