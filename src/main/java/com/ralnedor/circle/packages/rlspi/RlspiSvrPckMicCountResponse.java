/*
 * Receive-only message 128 whose only payload is an unsigned 16-bit microphone count from 0 to
 * 65535; packing only sets error status 8.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckMicCountResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 128;
    }

    public int micCount;

    @Override
    protected void onUnPack() {
        micCount = getUInt16();
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
