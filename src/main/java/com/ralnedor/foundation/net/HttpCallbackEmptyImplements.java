/*
 * Implements every IHttpCallback method as a no-op. Callers can subclass it and override only the
 * events they care about. Used directly as a callback, it ignores every event an MSHttpRequest
 * reports.
 */
package com.ralnedor.foundation.net;

/**
 * HTTP 请求回调的空实现
 */

public class HttpCallbackEmptyImplements implements IHttpCallback {

    @Override
    public void onStart(MSHttpRequest request) {

    }

    @Override
    public void onProgress(MSHttpRequest request, long done, long total) {

    }

    @Override
    public void onSuccess(MSHttpRequest request) {

    }

    @Override
    public void onResponse(MSHttpRequest request, Object result) {

    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException error, Object result) {

    }

    @Override
    public void onFinish(MSHttpRequest request) {

    }

    @Override
    public void onCancel(MSHttpRequest request) {

    }
}
