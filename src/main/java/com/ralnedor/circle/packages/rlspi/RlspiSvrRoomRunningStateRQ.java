/*
 * Message 139 has an empty body: only its server and package types identify it, and pack and
 * unpack both do nothing.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrRoomRunningStateRQ extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 139;
    }


    @Override
    protected void onUnPack() {

    }

    @Override
    protected void onPack() {

    }
}
