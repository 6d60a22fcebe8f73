package com.ralnedor.circle.room.manager;

class GiftManagerAccountListRefreshTask implements Runnable {
    final GiftManager manager;

    GiftManagerAccountListRefreshTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GiftManager.access$3400(this.manager, 1);
    }
}
