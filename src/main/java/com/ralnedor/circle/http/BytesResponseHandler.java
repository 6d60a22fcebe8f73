/*
 * Response handler that returns the raw body bytes unparsed as the result data, with no exception
 * set.
 */
package com.ralnedor.circle.http;

import com.ralnedor.foundation.net.MSHttpResponseHandler;

/**
 * 返回字节数组给调用者.
 *
 */
public class BytesResponseHandler extends MSHttpResponseHandler {

    public BytesResponseHandler() {

    }

    @Override
    protected ParseResult parseBody(byte[] bytes) {
        ParseResult ret = new ParseResult();
        ret.data = bytes;
        return ret;
    }

}
