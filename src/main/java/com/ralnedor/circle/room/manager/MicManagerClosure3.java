package com.ralnedor.circle.room.manager;

class MicManagerClosure3 implements Runnable {
    final MicManager micManager;

    MicManagerClosure3(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.roomActivity.hiddenSystemSoftKeyboard();
        micManager.roomActivity.hideCustomSoftKeyboard();
    }
}
