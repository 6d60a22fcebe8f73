package com.ralnedor.circle.room.manager;

class AudienceManagerClosure2 implements Runnable {
    final AudienceManager manager;

    AudienceManagerClosure2(AudienceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.avatarAdapter.notifyDataSetChanged();
    }
}
