/*
 * Runnable that calls showDialog again from the queue's thread; showDialog checks the looper again
 * before showing.
 */
package com.ralnedor.circle.room.manager;

class RoomExceptionManagerShowDialogTask implements Runnable {
    final RoomExceptionManager manager;

    RoomExceptionManagerShowDialogTask(RoomExceptionManager roomexceptionmanager) {
        this.manager = roomexceptionmanager;
    }

    @Override
    public void run() {
        manager.showDialog();
    }
}
