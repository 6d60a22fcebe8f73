package com.ralnedor.circle.room.manager;

class GiftManagerClosure17 implements Runnable {
    final GiftManager manager;

    GiftManagerClosure17(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GiftManager.access$3400(this.manager, 1);
    }
}
