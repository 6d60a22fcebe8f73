package com.ralnedor.circle.room.video;

import android.text.TextUtils;

import com.ralnedor.circle.packages.rlspi.RlspiSvrPckCDNKey;

/**
 * The publish key of a live stream: the URL the streamer pushes to. Without a URL it is not valid.
 */
public class KSYKey {
    public static final KSYKey EMPTY = new KSYKey(null);
    /** The key of a preview that publishes nothing. */
    public static final KSYKey DEFAULT_KEY = new KSYKey(null);

    private final String url;

    private KSYKey(String url) {
        this.url = url == null ? "" : url;
    }

    public static KSYKey fromString(RlspiSvrPckCDNKey cdnKey) {
        return cdnKey == null || TextUtils.isEmpty(cdnKey.url) ? EMPTY : new KSYKey(cdnKey.url);
    }

    public boolean isValid() {
        return !url.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KSYKey && ((KSYKey) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
