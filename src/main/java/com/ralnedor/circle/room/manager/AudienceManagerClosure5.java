package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.http.BusinessRequestFactory;

class AudienceManagerClosure5 implements Runnable {
    final AudienceManager manager;

    AudienceManagerClosure5(AudienceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BusinessRequestFactory.getQuanTips(this.manager.roomActivity.getQuanId(), new AudienceManagerClosure5Closure(this)).execute();
    }
}
