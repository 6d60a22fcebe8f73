package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.http.BusinessRequestFactory;

class AudienceManagerMeTipsPollTask implements Runnable {
    final AudienceManager manager;

    AudienceManagerMeTipsPollTask(AudienceManager manager) {
        this.manager = manager;
    }

    /**
     * Sends one tips request for the current room; AudienceManagerMeTipsCallback handles the
     * reply.
     */
    @Override
    public void run() {
        BusinessRequestFactory.getMeTips(this.manager.roomActivity.getRoomId(), new AudienceManagerMeTipsCallback(this)).execute();
    }
}
