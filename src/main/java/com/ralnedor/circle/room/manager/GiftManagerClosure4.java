package com.ralnedor.circle.room.manager;

import android.view.View;

class GiftManagerClosure4 implements Runnable {
    final GiftManager manager;

    GiftManagerClosure4(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.panelView.setVisibility(View.VISIBLE);
        this.manager.activity.getControlBarManager().setVisible(false);
    }
}
