package com.ralnedor.circle.room.manager;

class GiftManagerAccountListRefreshTask implements Runnable {
    final GiftManager manager;

    GiftManagerAccountListRefreshTask(GiftManager manager) {
        this.manager = manager;
    }

    /**
     * Refreshes page 1 of the gift manager.
     */
    @Override
    public void run() {
        GiftManager.refreshPage(this.manager, 1);
    }
}
