package com.ralnedor.circle.room.manager;

class GiftManagerClosure18 implements Runnable {
    final GiftManager manager;

    GiftManagerClosure18(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GiftManager.access$3400(this.manager, 1);
    }
}
