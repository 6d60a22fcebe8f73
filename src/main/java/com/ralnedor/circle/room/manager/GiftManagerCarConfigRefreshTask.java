/*
 * Runnable that, when it runs, refreshes page 1 of GiftManager through the static refreshPage
 * helper.
 */
package com.ralnedor.circle.room.manager;

class GiftManagerCarConfigRefreshTask implements Runnable {
    final GiftManager manager;

    GiftManagerCarConfigRefreshTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GiftManager.refreshPage(this.manager, 1);
    }
}
