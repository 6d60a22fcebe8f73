/*
 * Response handler that returns the body as a String decoded with the platform default charset,
 * without any parsing or error check.
 */
package com.ralnedor.circle.http;

import com.ralnedor.foundation.net.MSHttpResponseHandler;

/**
 * 文本返回
 *
 */
public class TextResponseHandler extends MSHttpResponseHandler {

    public TextResponseHandler() {

    }

    @Override
    protected ParseResult parseBody(byte[] data) {
        ParseResult ret = new ParseResult();
        String src = new String(data);
        ret.data = src;
        return ret;
    }
}
