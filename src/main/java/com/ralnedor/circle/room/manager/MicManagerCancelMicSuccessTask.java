/*
 * A deferred success report for a cancel-mic operation. When run it calls onSuccess on the
 * supplied callback, and it does nothing when that callback is null.
 */
package com.ralnedor.circle.room.manager;

class MicManagerCancelMicSuccessTask implements Runnable {
    final MicManager micManager;
    final MicManager.MicOperationCallback callback;

    MicManagerCancelMicSuccessTask(MicManager micManager, MicManager.MicOperationCallback callback) {
        this.micManager = micManager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
