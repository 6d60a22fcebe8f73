// Stand-in for the KSY streamer SDK (not served by any registry): keeps its config and preview view and reports, on the
// main thread, status 1000 (ready) on the first onResume() with a preview set, and 0 (stream opened) when startStream()
// has a URL (from the config or updateUrl). Nothing is captured, encoded or sent; streaming() stands for what the CDN
// receives: the streamer sending now, if any.
package com.ksy.recordlib.service.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksy.recordlib.service.stats.OnLogEventListener;
import com.ksy.recordlib.service.streamer.OnStatusListener;
import com.ksy.recordlib.service.view.CameraGLSurfaceView;

public class KSYStreamer {
    private KSYStreamerConfig config = new KSYStreamerConfig();
    private CameraGLSurfaceView preview;
    private OnStatusListener statusListener;
    private boolean ready, streaming, frontCamera = true, torch;
    private int beautyFilter;
    private static volatile KSYStreamer current;

    /** The streamer whose stream is going out now; null when none is. */
    public static KSYStreamer streaming() {
        return current;
    }

    public String getUrl() {
        return config.url;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int getBeautyFilter() {
        return beautyFilter;
    }

    public KSYStreamer(Context context) {
    }

    public void setConfig(KSYStreamerConfig config) {
        this.config = config;
    }

    public void setDisplayPreview(CameraGLSurfaceView preview) {
        this.preview = preview;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        statusListener = listener;
    }

    public void setOnLogListener(OnLogEventListener listener) {
        // nothing is encoded, so there are no log events
    }

    public void enableDebugLog(boolean enable) {
    }

    public void setBeautyFilter(int filter) {
        beautyFilter = filter;
    }

    public void toggleTorch(boolean on) {
        torch = on;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void onResume() {
        if (!ready && preview != null) {
            ready = true;
            report(1000);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        stopStream();
        statusListener = null;
    }

    public void updateUrl(String url) {
        config.url = url;
    }

    public void startStream() {
        if (!streaming && ready && !TextUtils.isEmpty(config.url)) {
            streaming = true;
            current = this;
            report(0);
        }
    }

    public void stopStream() {
        streaming = false;
        if (current == this) {
            current = null;
        }
    }

    private void report(final int what) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (statusListener != null) {
                statusListener.onStatus(what, 0, 0, null);
            }
        });
    }
}
