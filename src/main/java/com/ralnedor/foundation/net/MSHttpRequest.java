/*
 * Builds and sends one GET or POST through the shared OkHttp client and reports its events on the
 * main thread. Callers set the URL, method, params, response handler and callback, then call
 * execute. execute runs the prepare hook, tags the request, adds headers and posts a start event.
 * It then enqueues the call with the response handler as OkHttp's callback. The package-private
 * send methods post numbered messages to a main-looper Handler. handleMessage maps each number to
 * a dispatch method that calls the IHttpCallback.
 */
package com.ralnedor.foundation.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MSHttpRequest implements Handler.Callback {

    /**
     * One client shared by all requests, so settings changed on it affect every request.
     */
    private final static OkHttpClient client = MSHttpClient.getClient();

    private int method;

    private Object tag;

    private String url;

    private Map<String, String> headers;

    private MSHttpRequestParams params;

    private MSHttpResponseHandler responseHandler;

    private IHttpCallback callback;

    private Request.Builder requestBuilder;

    /**
     * Bound to the main looper, so every dispatch runs on the main thread whichever thread calls a
     * send method.
     */
    private Handler handler;

    protected MSHttpRequest() {
        method = 0;
        tag = null;
        headers = new LinkedHashMap<>();
        params = new MSHttpRequestParams();
        requestBuilder = new Request.Builder();
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void execute() {
        // Runs before the null check, so a subclass can set the response handler in prepare.
        prepare();
        if (responseHandler == null) {
            throw new NullPointerException("you must set a handler to handle response");
        }
        // The handler gets this request before the call is enqueued, so it can report back through
        // the send methods.
        responseHandler.setRequest(this);

        if (tag == null) {
            tag = String.format("%s on %s", url, System.currentTimeMillis());
        }
        requestBuilder.tag(tag);
        // addHeader appends rather than replaces, so this header can appear alongside a User-Agent
        // set earlier through setHeaders.
        requestBuilder.addHeader("User-Agent", "yinjitv Android Client");

        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // dispatchStart
        sendStart();

        // execute
        sendRequest();
    }

    public MSHttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MSHttpRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public MSHttpRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public MSHttpRequest setParams(MSHttpRequestParams params) {
        this.params = params;
        return this;
    }

    public MSHttpRequestParams getParams() {
        return params;
    }

    public MSHttpRequest setResponseHandler(MSHttpResponseHandler handler) {
        this.responseHandler = handler;
        return this;
    }

    public MSHttpRequest setCallback(IHttpCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Changes the timeouts on the shared client, so they also apply to other requests using it.
     */
    public MSHttpRequest setTimeout(long timeout) {
        client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Written straight into the builder; header() replaces any earlier value with the same name.
     */
    public MSHttpRequest setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    protected void prepare() {
        // Do whatever you want to do
    }

    // 0: GET, 1: POST
    private void sendRequest() {
        // Only 0 (GET) and 1 (POST) send anything. Any other value enqueues nothing, so only the
        // start event is posted.
        switch (method) {
            case 0:
                enqueueGet();
                break;

            case 1:
                enqueuePost();
                break;

            default:
                break;
        }
    }

    private void enqueueGet() {
        if (params != null) {
            // url is overwritten with the query appended, so getUrl afterwards returns the full
            // URL. Running execute again would append the query a second time.
            url = String.format("%s%s", url, params.toQueryString());
        }
        Request request = requestBuilder.url(url).get().build();
        client.newCall(request).enqueue(responseHandler);
    }

    private void enqueuePost() {
        RequestBody body = params != null ? params.buildBody() : null;
        Request request = requestBuilder.url(url).post(body).build();
        client.newCall(request).enqueue(responseHandler);
    }

    // Send message to handler and dispatch to callback
    void sendStart() {
        handler.obtainMessage(0).sendToTarget();
    }

    void sendProgress(long done, long total) {
        // Both counts are cast to int to fit the Message's arg1 and arg2 fields.
        handler.obtainMessage(1, (int) done, (int) total).sendToTarget();
    }

    void sendSuccess() {
        handler.obtainMessage(2).sendToTarget();
    }

    void sendResponse(Object data) {
        handler.obtainMessage(3, data).sendToTarget();
    }

    void sendParsed(MSHttpResponseHandler.ParseResult result) {
        handler.obtainMessage(4, result).sendToTarget();
    }

    void sendFinish() {
        handler.obtainMessage(5).sendToTarget();
    }

    void sendCancel() {
        handler.obtainMessage(6).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Each case must match the number its send method posts: 0 start, 1 progress, 2 success, 3
        // response, 4 failure, 5 finish, 6 cancel. Unknown numbers are ignored but still reported
        // as handled.
        switch (msg.what) {
            case 0:
                dispatchStart();
                break;

            case 1:
                dispatchProgress(msg.arg1, msg.arg2);
                break;

            case 2:
                dispatchSuccess();
                break;

            case 3:
                dispatchResponse(msg.obj);
                break;

            case 4:
                // Message 4 carries a ParseResult, and its exception and data go to onFailure.
                MSHttpResponseHandler.ParseResult result = (MSHttpResponseHandler.ParseResult) msg.obj;
                dispatchFailure(result.exception, result.data);
                break;

            case 5:
                dispatchFinish();
                break;

            case 6:
                dispatchCancel();
                break;
        }
        return true;
    }

    // Dispatch to callback on the main thread
    protected void dispatchStart() {
        if (callback != null) callback.onStart(this);
    }

    protected void dispatchProgress(long done, long total) {
        if (callback != null) callback.onProgress(this, done, total);
    }

    protected void dispatchSuccess() {
        if (callback != null) callback.onSuccess(this);
    }

    protected void dispatchResponse(Object data) {
        if (callback != null) callback.onResponse(this, data);
    }

    protected void dispatchFailure(MSHttpException exception, Object data) {
        if (callback != null) callback.onFailure(this, exception, data);
    }

    protected void dispatchFinish() {
        if (callback != null) callback.onFinish(this);
    }

    protected void dispatchCancel() {
        if (callback != null) callback.onCancel(this);
    }

}
