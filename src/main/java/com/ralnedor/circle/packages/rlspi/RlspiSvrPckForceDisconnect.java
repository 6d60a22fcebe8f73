/*
 * Receive-only message of server type 1201 and package type 116 that carries a single 32-bit
 * reason; packing only sets error status 8.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckForceDisconnect extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 116;
    }

    public int reason;

    @Override
    protected void onUnPack() {
        reason = getInt32();
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
