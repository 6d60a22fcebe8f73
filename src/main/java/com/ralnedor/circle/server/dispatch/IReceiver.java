/*
 * Handler that a PackageDispatcher indexes by the package classes it lists; a true return from a
 * callback stops later receivers from seeing that event.
 */
package com.ralnedor.circle.server.dispatch;

import com.ralnedor.circle.server.Server;
import com.ralnedor.tcp.PackageModel;

import java.util.List;

public interface IReceiver {
    public boolean onConnected(Server s);
    public boolean onInvalidated(Server s, int status);
    public boolean onDataArrived(Server s, PackageModel pck);
    public boolean onClosed(Server s);
    public void onDetached(Server s);
    public List<Class<? extends PackageModel>> getPackageClasses(Server s);
}
