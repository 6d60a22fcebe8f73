/*
 * Runnable that writes the room number from a room number notify into the count label, formatted
 * through the audience_room_count string resource.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;

class AudienceManagerRoomNumberTask implements Runnable {
    final AudienceManager manager;
    final RlspiSvrPckRoomNumberNotify notify;

    AudienceManagerRoomNumberTask(AudienceManager manager, RlspiSvrPckRoomNumberNotify rlspiSvrPckRoomNumberNotify) {
        this.manager = manager;
        this.notify = rlspiSvrPckRoomNumberNotify;
    }

    @Override
    public void run() {
        // The label is null after unbind, so a task that runs late does nothing.
        if (this.manager.tvQuanziCount != null) {
            this.manager.tvQuanziCount.setText(this.manager.roomActivity.getString(R.string.audience_room_count, new Object[]{Integer.valueOf(this.notify.roomNumber)}));
        }
    }
}
