/*
 * Turns connectivity broadcasts into FoundationEvents posted on the default EventBus. Each
 * CONNECTIVITY_ACTION broadcast first posts the current network type, or -1, then a connected
 * event if the receiver had seen no network before, or a disconnected event if there is none now.
 * The last type is kept per receiver instance, so a newly registered receiver treats its first
 * network as a fresh connection.
 */
package com.ralnedor.foundation.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnedor.foundation.app.FoundationEvents;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * -1 means no network seen; moving straight from one type to another, such as Wi-Fi to mobile,
     * posts only the new type and no connected event.
     */
    private int lastNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    final int networkType = info.getType();

                    postNetworkType(networkType);

                    if (lastNetworkType == -1) {
                        postNetworkConnected();
                    }

                    lastNetworkType = networkType;
                } else {
                    // Posted on every broadcast without an active network, even when the previous
                    // broadcast had none either.
                    postNetworkType(-1);

                    postNetworkDisconnected();

                    lastNetworkType = -1;
                }
            }
        }
    }

    private void postNetworkType(int networkType) {
        FoundationEvents events = new FoundationEvents(4);
        events.arg1 = networkType;
        EventBus.getDefault().post(events);
    }

    private void postNetworkDisconnected() {
        FoundationEvents event = new FoundationEvents(6);
        EventBus.getDefault().post(event);
    }

    private void postNetworkConnected() {
        FoundationEvents event = new FoundationEvents(5);
        EventBus.getDefault().post(event);
    }
}
