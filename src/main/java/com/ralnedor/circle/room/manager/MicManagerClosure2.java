package com.ralnedor.circle.room.manager;

class MicManagerClosure2 implements Runnable {
    final MicManager micManager;

    MicManagerClosure2(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.setDownMic(null);
    }
}
