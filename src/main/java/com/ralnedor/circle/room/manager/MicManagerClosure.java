package com.ralnedor.circle.room.manager;

class MicManagerClosure implements Runnable {
    final MicManager micManager;
    final MicManager.MicOperationCallback callback;

    MicManagerClosure(MicManager micManager, MicManager.MicOperationCallback callback) {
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
