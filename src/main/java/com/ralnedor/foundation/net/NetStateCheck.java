/*
 * Answers one-off connectivity questions by asking the application's ConnectivityManager, reached
 * through the Foundation singleton, about the active network; each method gives its negative
 * answer when the manager or the active network is missing.
 */
package com.ralnedor.foundation.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnedor.foundation.Foundation;

public class NetStateCheck {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the network type, not the connected state, so this can be true while
     * isNetworkConnected is false.
     */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a ConnectivityManager.TYPE_* constant such as TYPE_WIFI, or -1 when there is no
     * active network, the same -1 that NetworkStateBroadcastReceiver uses for no network.
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.getType();
            }
        }
        return -1;
    }
}
