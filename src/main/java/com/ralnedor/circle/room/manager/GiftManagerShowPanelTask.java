/*
 * Runnable that makes the gift panel visible and hides the room control bar; the hide task
 * reverses both steps.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

class GiftManagerShowPanelTask implements Runnable {
    final GiftManager manager;

    GiftManagerShowPanelTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.panelView.setVisibility(View.VISIBLE);
        this.manager.activity.getControlBarManager().setVisible(false);
    }
}
