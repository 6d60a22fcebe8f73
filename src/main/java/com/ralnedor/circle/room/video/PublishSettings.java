package com.ralnedor.circle.room.video;

/**
 * How the user publishes: with the other camera than the default one, with the beauty filter.
 */
public class PublishSettings {
    private boolean cameraSwitched;
    private boolean beautyEnabled = true;

    public boolean isCameraSwitched() {
        return cameraSwitched;
    }

    public PublishSettings setCameraSwitched(boolean cameraSwitched) {
        this.cameraSwitched = cameraSwitched;
        return this;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public PublishSettings setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
        return this;
    }
}
