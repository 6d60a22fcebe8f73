/*
 * When run, requests the mic state for the index captured at construction, through
 * MicManager.requestMicState.
 */
package com.ralnedor.circle.room.manager;

class MicManagerWaitMicStateTimeoutTask implements Runnable {
    final MicManager micManager;
    final int index;

    MicManagerWaitMicStateTimeoutTask(MicManager micManager, int index) {
        this.micManager = micManager;
        this.index = index;
    }

    @Override
    public void run() {
        MicManager.requestMicState(micManager, index);
    }
}
