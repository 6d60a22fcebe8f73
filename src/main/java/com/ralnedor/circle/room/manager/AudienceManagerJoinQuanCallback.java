/*
 * HTTP callback for a join request. On a response it forwards to the wrapped callback, marks the
 * cached quan info as joined with isJoin 2 and reposts it as a sticky event. On a connect or
 * socket timeout it reloads the quan info, and any other failure is ignored.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;

class AudienceManagerJoinQuanCallback extends HttpCallbackEmptyImplements {
    final AudienceManager manager;
    final IHttpCallback callback;

    AudienceManagerJoinQuanCallback(AudienceManager manager, IHttpCallback iHttpCallback) {
        this.manager = manager;
        this.callback = iHttpCallback;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object data) {
        // A finished or missing activity drops the response entirely, so the wrapped callback is
        // not called either.
        if (this.manager.roomActivity == null || this.manager.roomActivity.isFinishing()) {
            return;
        }
        if (this.callback != null) {
            this.callback.onResponse(request, data);
        }
        if (this.manager.quanInfo != null) {
            this.manager.quanInfo.isJoin = 2;
            // Sticky posting keeps the updated info for subscribers that register later.
            EventBus.getDefault().postSticky(this.manager.quanInfo);
        }
    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException ex, Object data) {
        if (ex.getErrorCode() == MSHttpException.ERRCODE_CONNECT_TIMEOUT_ERROR || ex.getErrorCode() == MSHttpException.ERRCODE_SOCKET_TIMEOUT_ERROR) {
            this.manager.loadQuanInfo();
        }
    }
}
