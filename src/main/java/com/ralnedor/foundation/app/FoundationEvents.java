/*
 * A final event type built from only a what code; obj, arg1 and arg2 keep their defaults.
 */
package com.ralnedor.foundation.app;

public final class FoundationEvents extends EventBusEvent {

    public FoundationEvents(int what) {
        this.what = what;
    }
}
