/*
 * When run, calls updateNetworkAlert on the mic manager, which lets that call be posted or
 * delayed.
 */
package com.ralnedor.circle.room.manager;

class MicManagerNetworkAlertTask implements Runnable {
    final MicManager micManager;

    MicManagerNetworkAlertTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.updateNetworkAlert();
    }
}
