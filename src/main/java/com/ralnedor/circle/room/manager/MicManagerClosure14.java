package com.ralnedor.circle.room.manager;

class MicManagerClosure14 implements Runnable {
    final MicManager micManager;

    MicManagerClosure14(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        if (micManager.roomActivity.getAudienceManager().getSelfInfo() != null) {
            // nothing is done with the result
        }
    }
}
