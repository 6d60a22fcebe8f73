package com.ralnedor.circle.room.manager;

class RoomExceptionManager$5 implements Runnable {
    final RoomExceptionManager manager;

    RoomExceptionManager$5(RoomExceptionManager roomexceptionmanager) {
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
