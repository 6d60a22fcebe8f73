/*
 * Schedules keyed one-shot tasks on the main looper after a delay in seconds. Each key is the
 * Handler token, so a key can be replaced or cancelled, and finalize cancels whatever is still
 * tracked.
 */
package com.ralnedor.foundation.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class TimeoutHandler {
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinkedList<String> pendingKeys = new LinkedList();

    public TimeoutHandler() {
    }

    protected void finalize() throws Throwable {
        this.cancelAll();
        super.finalize();
    }

    public boolean postTimeout(String key, float timeoutSeconds, Runnable task) {
        boolean isContinue = false;
        // Returns false and schedules nothing for a non-positive timeout, an empty key or a null
        // task.
        if(timeoutSeconds <= 0.0F || TextUtils.isEmpty(key) || task == null) {
            isContinue = false;
        } else {
            synchronized(this.handler) {
                this.pendingKeys.add(key);
                // Posting a key that is already pending replaces its task; 1.5 seconds becomes
                // 1500 ms past the current uptime.
                this.handler.removeCallbacksAndMessages(key);
                this.handler.postAtTime(task, key, SystemClock.uptimeMillis() + (long)(1000.0F * timeoutSeconds));
            }

            isContinue = true;
        }

        return isContinue;
    }

    public void cancel(String key) {
        synchronized(this.handler) {
            this.pendingKeys.remove(key);
            this.handler.removeCallbacksAndMessages(key);
        }
    }

    /**
     * Clears every tracked key, including keys whose tasks have already run.
     */
    public void cancelAll() {
        synchronized(this.handler) {
            Iterator iterator = this.pendingKeys.iterator();

            while(iterator.hasNext()) {
                String item =  (String)iterator.next();
                this.handler.removeCallbacksAndMessages(item);
            }

            this.pendingKeys.clear();
        }
    }
}
