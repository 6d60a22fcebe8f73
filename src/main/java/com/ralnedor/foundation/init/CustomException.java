/*
 * Checked exception for the unpack flow; depending on the constructor it carries a numeric code
 * such as ERRCODE_DIFVERSION, a text message, or a wrapped cause.
 */
package com.ralnedor.foundation.init;

public class CustomException extends Exception{

    private int mExCode;      // 记录异常类型代码

    private String errorMessage;

    /** 版本不一致  **/
    public static final int ERRCODE_DIFVERSION = -101;

    /** 签名不合法  **/
    public static final int ERRCODE_ILEAGSIGN= -102;

    /**
     * Only the String constructor sets errorMessage, so exceptions built from a code or a cause
     * return null from getMessage and toString, while mExCode stays 0 unless this constructor is
     * used.
     */
    public CustomException(int code){
        super();
        mExCode = code;
    }

    public CustomException(String message){
        super();
        errorMessage = message;
    }

    public CustomException(Exception e) {
        super(e);
    }

    @Override
    public String toString() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    /**
     * 得到具体异常类型 [ERRCODE_DIFVERSION=-101……]
     *
     * @return 返回异常类型代码
     */
    public int getErrorCode() {
        return mExCode;
    }
}
