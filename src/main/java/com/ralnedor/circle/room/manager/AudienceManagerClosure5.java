package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.http.BusinessRequestFactory;

class AudienceManagerClosure5 implements Runnable {
    final AudienceManager manager;

    AudienceManagerClosure5(AudienceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BusinessRequestFactory.getMeTips(this.manager.roomActivity.getRoomId(), new AudienceManagerClosure5Closure(this)).execute();
    }
}
