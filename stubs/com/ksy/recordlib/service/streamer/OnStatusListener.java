// Stand-in for the KSY streamer SDK (not served by any registry).
package com.ksy.recordlib.service.streamer;

public interface OnStatusListener {
    void onStatus(int what, int arg1, int arg2, String msg);
}
