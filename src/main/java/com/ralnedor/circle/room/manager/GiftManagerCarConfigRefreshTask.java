package com.ralnedor.circle.room.manager;

class GiftManagerCarConfigRefreshTask implements Runnable {
    final GiftManager manager;

    GiftManagerCarConfigRefreshTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GiftManager.access$3400(this.manager, 1);
    }
}
