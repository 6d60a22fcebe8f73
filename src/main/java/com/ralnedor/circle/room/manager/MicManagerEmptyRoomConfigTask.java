/*
 * Reads the room activity's own audience entry through getAudienceManager().getSelfInfo() when
 * run, and makes no change based on the result.
 */
package com.ralnedor.circle.room.manager;

class MicManagerEmptyRoomConfigTask implements Runnable {
    final MicManager micManager;

    MicManagerEmptyRoomConfigTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        if (micManager.roomActivity.getAudienceManager().getSelfInfo() != null) {
            // nothing is done with the result
        }
    }
}
