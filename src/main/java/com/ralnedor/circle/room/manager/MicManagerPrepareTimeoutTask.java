/*
 * When run, requests the mic state for index 0 through MicManager.requestMicState.
 */
package com.ralnedor.circle.room.manager;

class MicManagerPrepareTimeoutTask implements Runnable {
    final MicManager micManager;

    MicManagerPrepareTimeoutTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        MicManager.requestMicState(micManager, 0);
    }
}
