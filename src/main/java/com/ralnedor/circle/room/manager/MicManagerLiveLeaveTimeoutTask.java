/*
 * When run, calls setDownMic on the mic manager with a null argument.
 */
package com.ralnedor.circle.room.manager;

class MicManagerLiveLeaveTimeoutTask implements Runnable {
    final MicManager micManager;

    MicManagerLiveLeaveTimeoutTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.setDownMic(null);
    }
}
