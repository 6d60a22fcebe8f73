/*
 * Wraps an I/O failure from an HTTP call with a numeric code and a localized message. The
 * IOException constructor picks the code from the exception's type and loads the matching string
 * resource through Foundation's context. The second constructor takes a code and message directly.
 * getMessage prefers the localized text and otherwise falls back to the usual exception message.
 */
package com.ralnedor.foundation.net;

import android.text.TextUtils;

import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * HTTP 请求异常
 */
public class MSHttpException extends IOException {

    /** 无异常 */
    public static final int ERRCODE_NONE = 0;

    /** 连接超时异常 */
    public static final int ERRCODE_CONNECT_TIMEOUT_ERROR = -101;

    /** Socket超时异常 */
    public static final int ERRCODE_SOCKET_TIMEOUT_ERROR = -102;

    /** 请求证书异常 */
    public static final int ERRCODE_REQUEST_CERTIFICATE_INVALID = -103;

    /** 请求的Host解析错误 */
    public static final int ERRCODE_UNKNOWN_HOST = -104;

    /** 未知异常 */
    public static final int ERRCODE_REQUEST_UNKNOWN_ERROR = -199;

    public static String UNKNOWN = "unknown error";

    /**
     * Stays ERRCODE_NONE only if the (int, String) constructor is given that value.
     */
    private int mErrorCode = ERRCODE_NONE;

    private String mErrorMessage;

    public MSHttpException(IOException e) {
        super(e);
        // Checked in order; any IOException that matches none of the four types gets
        // ERRCODE_REQUEST_UNKNOWN_ERROR.
        if (e instanceof ConnectTimeoutException) {
            mErrorCode = ERRCODE_CONNECT_TIMEOUT_ERROR;
            mErrorMessage = loadErrorString(R.string.http_001);
        } else if (e instanceof SocketTimeoutException) {
            mErrorCode = ERRCODE_SOCKET_TIMEOUT_ERROR;
            mErrorMessage = loadErrorString(R.string.http_002);
        } else if (e instanceof SSLPeerUnverifiedException) {
            mErrorCode = ERRCODE_REQUEST_CERTIFICATE_INVALID;
            mErrorMessage = loadErrorString(R.string.http_003);
        } else if (e instanceof UnknownHostException) {
            mErrorCode = ERRCODE_UNKNOWN_HOST;
            // A negative network type from NetStateCheck selects http_004; any other value selects
            // http_005.
            if (NetStateCheck.getNetworkType() < 0) {
                mErrorMessage = loadErrorString(R.string.http_004);
            } else {
                mErrorMessage = loadErrorString(R.string.http_005);
            }
        } else {
            mErrorCode = ERRCODE_REQUEST_UNKNOWN_ERROR;
            mErrorMessage = loadErrorString(R.string.http_006);
        }
    }

    /**
     * Leaves mErrorMessage null, so getMessage returns detailMessage unchanged.
     */
    public MSHttpException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    /**
     * @return 错误代码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        // With no context the loaded string is null. super.getMessage() is then used, which for
        // the wrapping constructor is the cause's toString().
        if (!TextUtils.isEmpty(mErrorMessage)) {
            return mErrorMessage;
        } else {
            return super.getMessage();
        }
    }

    private String loadErrorString(int resId) {
        // Returns null when Foundation has no context yet, such as before it is initialized.
        if (Foundation.getInstance().getContext() != null) {
            return Foundation.getInstance().getContext().getString(resId);
        } else {
            return null;
        }
    }

}
