package com.ralnedor.circle.room.manager;

class GiftManagerClosure2 implements Runnable {
    final GiftManager manager;

    GiftManagerClosure2(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.isPanelShowing())
            this.manager.refreshInBackground();
    }
}
