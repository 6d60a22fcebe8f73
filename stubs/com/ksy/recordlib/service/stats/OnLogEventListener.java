// Stand-in for the KSY streamer SDK (not served by any registry).
package com.ksy.recordlib.service.stats;

public interface OnLogEventListener {
    void onLogEvent(StringBuffer msg);
}
