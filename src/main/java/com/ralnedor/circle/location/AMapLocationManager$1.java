package com.ralnedor.circle.location;

class AMapLocationManager$1 implements Runnable {

    final AMapLocationManager manager;

    AMapLocationManager$1(AMapLocationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.locationListener.onLocationError(-1000, "Timeout");
    }
}
