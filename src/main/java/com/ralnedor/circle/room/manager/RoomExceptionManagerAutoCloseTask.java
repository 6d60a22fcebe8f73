/*
 * Timer task that dismisses the current dialog if one is still open and clears the shared field.
 * It then finishes the activity whenever one is attached.
 */
package com.ralnedor.circle.room.manager;

class RoomExceptionManagerAutoCloseTask implements Runnable {
    final RoomExceptionManager manager;

    RoomExceptionManagerAutoCloseTask(RoomExceptionManager roomexceptionmanager) {
        this.manager = roomexceptionmanager;
    }

    @Override
    public void run() {
        if (manager.dialog != null) {
            manager.dialog.dismissAllowingStateLoss();
            manager.dialog = null;
        }
        if (manager.activity != null) {
            manager.activity.finish();
        }

    }
}
