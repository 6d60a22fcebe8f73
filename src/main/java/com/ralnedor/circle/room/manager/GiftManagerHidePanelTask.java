/*
 * Runnable that hides the gift panel and restores the room around it: it hides the system soft
 * keyboard, shows the control bar again and hides the chat input, reversing the control bar change
 * made by the show task.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.room.RoomActivity;

class GiftManagerHidePanelTask implements Runnable {
    final GiftManager manager;

    GiftManagerHidePanelTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.panelView.setVisibility(View.GONE);
        RoomActivity room = this.manager.activity;
        room.hiddenSystemSoftKeyboard();
        room.getControlBarManager().setVisible(true);
        room.getChatManager().hideInput();
    }
}
