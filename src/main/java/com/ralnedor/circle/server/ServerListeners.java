/*
 * Callbacks a Server gives socket events to before its dispatcher; a true boolean return stops the
 * dispatcher from being notified.
 */
package com.ralnedor.circle.server;

import com.ralnedor.tcp.PackageModel;

public interface ServerListeners {
    public void onLoginFailed(Server s, int code);
    public void onConnectionFailed(Server s, int errcode, int syserr);
    public boolean onConnected(Server s);
    public boolean onDataArrived(Server s, PackageModel pck);
    public boolean onClosed(Server s);
    public boolean onInvalidated(Server s, int reason);
}
