/*
 * Runnable that, when run, reads the manager's current location listener and reports error -1000
 * with the message "Timeout" to it.
 */
package com.ralnedor.circle.location;

class AMapLocationManagerTimeoutTask implements Runnable {

    final AMapLocationManager manager;

    AMapLocationManagerTimeoutTask(AMapLocationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.locationListener.onLocationError(-1000, "Timeout");
    }
}
