/*
 * Runnable that reloads GiftManager in the background only while its panel is showing; if it runs
 * after the panel has closed, it does nothing.
 */
package com.ralnedor.circle.room.manager;

class GiftManagerRefreshTask implements Runnable {
    final GiftManager manager;

    GiftManagerRefreshTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.isPanelShowing())
            this.manager.refreshInBackground();
    }
}
