/*
 * A deferred update that passes the roomNumber from a room-number notify packet to
 * MenuManager.showAudienceCount. The packet's field is read when the task runs, not when the task
 * is built.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;

class MenuManagerShowRoomNumberTask implements Runnable {
    final MenuManager menuManager;
    final RlspiSvrPckRoomNumberNotify notify;

    MenuManagerShowRoomNumberTask(MenuManager menuManager, RlspiSvrPckRoomNumberNotify notify) {
        this.menuManager = menuManager;
        this.notify = notify;
    }

    @Override
    public void run() {
        MenuManager.showAudienceCount(menuManager, notify.roomNumber);
    }
}
