package com.ralnedor.circle.room.manager;

class GiftManagerClosure implements Runnable {
    final GiftManager manager;

    GiftManagerClosure(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.requestPending = false;
    }
}
