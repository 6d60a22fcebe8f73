package com.ralnedor.circle.room.manager;

class MicManagerClosure11 implements Runnable {
    final MicManager micManager;

    MicManagerClosure11(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.updateNetworkAlert();
    }
}
