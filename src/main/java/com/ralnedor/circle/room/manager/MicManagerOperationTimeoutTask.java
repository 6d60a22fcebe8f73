/*
 * Ends a mic operation that took too long. It resets operationType to 0, reports error code 1 with
 * a string-resource message to any pending operationCallback, and then dismisses the progress
 * dialog.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;

class MicManagerOperationTimeoutTask implements Runnable {
    final MicManager micManager;

    MicManagerOperationTimeoutTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.operationType = 0;
        if (micManager.operationCallback != null) {
            micManager.operationCallback.onError(1, Application.getInstance().getString(R.string.room_mic_manage_001));
            // The callback is cleared after it reports, so the manager no longer holds it. The
            // dialog is dismissed whether or not a callback was pending.
            micManager.operationCallback = null;
        }
        micManager.progressDialog.dismiss();
    }
}
