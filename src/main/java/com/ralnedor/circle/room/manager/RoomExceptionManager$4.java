package com.ralnedor.circle.room.manager;

class RoomExceptionManager$4 implements Runnable {
    final RoomExceptionManager manager;

    RoomExceptionManager$4(RoomExceptionManager roomexceptionmanager) {
        this.manager = roomexceptionmanager;
    }

    @Override
    public void run() {
        manager.showDialog();
    }
}
