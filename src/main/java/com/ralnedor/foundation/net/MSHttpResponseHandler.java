/*
 * Bridges an OkHttp callback to an MSHttpRequest. A 2xx body is read fully into memory, with
 * progress per chunk, and handed to the subclass's parseBody; a clean result goes to sendResponse,
 * and parse, read or status errors go to sendParsed. In each branch sendSuccess comes first, and
 * sendFinish then sendCancel close the sequence. setRequest must be called before OkHttp calls
 * back, since every branch uses request.
 */
package com.ralnedor.foundation.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.BufferedSource;

public abstract class MSHttpResponseHandler implements Callback {

    protected MSHttpRequest request;
    /**
     * Status of the last response; onFailure leaves it untouched, so it stays 0 when no response
     * ever arrived.
     */
    protected int statusCode = 0;

    public void setRequest(MSHttpRequest request) {
        this.request = request;
    }

    @Override
    public final void onResponse(Response response) {
        statusCode = response.code();

        // isSuccessful covers codes 200 to 299; any other code becomes an MSHttpException carrying
        // the code and message.
        if (response.isSuccessful()) {
            try {
                ParseResult parseResult = parseBody(readBody(response.body()));
                if (parseResult.exception == null) {
                    request.sendSuccess();
                    request.sendResponse(parseResult.data);
                } else {
                    request.sendSuccess();
                    request.sendParsed(parseResult);
                }
            } catch (MSHttpException e) {
                request.sendSuccess();
                request.sendParsed(new ParseResult(e));
            } catch (IOException e) {
                request.sendSuccess();
                request.sendParsed(new ParseResult(new MSHttpException(e)));
            }
        } else {
            request.sendSuccess();
            request.sendParsed(new ParseResult(new MSHttpException(response.code(), response.message())));
        }
        // Runs after all three outcomes above, so the body is released even when it was never read
        // or a read failed.
        Util.closeQuietly(response.body());
        request.sendFinish();
        request.sendCancel();
    }

    @Override
    public final void onFailure(Request httpRequest, IOException ioException) {
        request.sendSuccess();
        request.sendParsed(new ParseResult(new MSHttpException(ioException)));
        request.sendFinish();
        request.sendCancel();
    }

    protected abstract ParseResult parseBody(byte[] rawBody);

    protected byte[] readBody(ResponseBody body) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // contentLength is -1 when the server sends no length, so sendProgress can receive -1 as
        // the total.
        final int contentLength = (int) body.contentLength();

        final BufferedSource bufferedSource = body.source();
        final byte[] buffer = new byte[2048];
        int offset = 0;
        // offset grows after each write, so offset + len is the running total: a 5000-byte body
        // read in full 2048-byte chunks reports 2048, 4096, then 5000.
        for (int len; (len = bufferedSource.read(buffer)) != -1 ; offset += len) {
            bos.write(buffer, 0, len);

            // 发送进度
            request.sendProgress(offset + len, contentLength);
        }
        final byte[] data = bos.toByteArray();

        Util.closeQuietly(bos);

        return data;
    }

    /**
     * Result of parseBody: a null exception means success, and data then holds the parsed value.
     */
    public static class ParseResult {
        public MSHttpException exception;
        public Object data;

        public ParseResult(){
        }

        public ParseResult(MSHttpException e){
            exception = e;
        }
    }
}
