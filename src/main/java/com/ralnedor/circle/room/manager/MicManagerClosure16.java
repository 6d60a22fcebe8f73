package com.ralnedor.circle.room.manager;

class MicManagerClosure16 implements Runnable {
    final MicManager micManager;

    MicManagerClosure16(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        MicManager.access$3400(micManager, 0);
    }
}
