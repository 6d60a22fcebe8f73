/*
 * Declares the events MSHttpRequest reports to its callback, all delivered on the main thread
 * through the request's handler. onProgress gets done and total counts; onFailure gets the error
 * plus any data carried with it.
 */
package com.ralnedor.foundation.net;

/**
 * HTTP 请求回调接口
 */
public interface IHttpCallback {

    public void onStart(MSHttpRequest request);
    public void onProgress(MSHttpRequest request, long done, long total);
    public void onSuccess(MSHttpRequest request);
    public void onResponse(MSHttpRequest request, Object result);
    public void onFailure(MSHttpRequest request, MSHttpException error, Object result);
    public void onFinish(MSHttpRequest request);
    public void onCancel(MSHttpRequest request);

}
