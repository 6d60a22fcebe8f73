/*
 * Runnable that redraws the manager's avatar list by telling its adapter that the whole data set
 * changed.
 */
package com.ralnedor.circle.room.manager;

class AudienceManagerAvatarRefreshTask implements Runnable {
    final AudienceManager manager;

    AudienceManagerAvatarRefreshTask(AudienceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.avatarAdapter.notifyDataSetChanged();
    }
}
