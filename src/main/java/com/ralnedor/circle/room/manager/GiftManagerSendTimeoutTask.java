/*
 * Runnable that sets GiftManager's requestPending flag back to false whenever it runs, whether or
 * not a reply came back.
 */
package com.ralnedor.circle.room.manager;

class GiftManagerSendTimeoutTask implements Runnable {
    final GiftManager manager;

    GiftManagerSendTimeoutTask(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.requestPending = false;
    }
}
