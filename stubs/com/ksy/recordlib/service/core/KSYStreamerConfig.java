// Stand-in for the KSY streamer SDK (not served by any registry): the streamer's settings, kept as set.
package com.ksy.recordlib.service.core;

public class KSYStreamerConfig {
    /**
     * Only SOFTWARE exists here; the KSY SDK's enum also offers HARDWARE encoding.
     */
    public enum ENCODE_METHOD { SOFTWARE }

    String url;
    private int frameRate, maxVideoBitrate, minVideoBitrate, initVideoBitrate, audioBitrate, videoResolution, audioSampleRate;
    private ENCODE_METHOD encodeMethod;
    private boolean streamStatModule, frontCameraMirror, defaultLandscape, manualFocus;
    private float iFrameIntervalSec;

    public static class Builder {
        private final KSYStreamerConfig config = new KSYStreamerConfig();

        public void setmUrl(String url) {
            config.url = url;
        }

        public void setFrameRate(int frameRate) {
            config.frameRate = frameRate;
        }

        public void setMaxAverageVideoBitrate(int bitrate) {
            config.maxVideoBitrate = bitrate;
        }

        public void setMinAverageVideoBitrate(int bitrate) {
            config.minVideoBitrate = bitrate;
        }

        public void setInitAverageVideoBitrate(int bitrate) {
            config.initVideoBitrate = bitrate;
        }

        public void setAudioBitrate(int bitrate) {
            config.audioBitrate = bitrate;
        }

        public void setVideoResolution(int resolution) {
            config.videoResolution = resolution;
        }

        public void setEncodeMethod(ENCODE_METHOD method) {
            config.encodeMethod = method;
        }

        public void setSampleAudioRateInHz(int rate) {
            config.audioSampleRate = rate;
        }

        public void setEnableStreamStatModule(boolean enable) {
            config.streamStatModule = enable;
        }

        public void setFrontCameraMirror(boolean mirror) {
            config.frontCameraMirror = mirror;
        }

        public void setDefaultLandscape(boolean landscape) {
            config.defaultLandscape = landscape;
        }

        public void setManualFocus(boolean manualFocus) {
            config.manualFocus = manualFocus;
        }

        public void setIFrameIntervalSec(float seconds) {
            config.iFrameIntervalSec = seconds;
        }

        public KSYStreamerConfig build() {
            return config;
        }
    }
}
