/*
 * Reads the room activity's self entry from its audience manager when run, and does nothing
 * further with the value.
 */
package com.ralnedor.circle.room.manager;

class MicManagerRoomNoticeConfigTask implements Runnable {
    final MicManager micManager;

    MicManagerRoomNoticeConfigTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        if (micManager.roomActivity.getAudienceManager().getSelfInfo() != null) {
            // nothing is done with the result
        }
    }
}
