/*
 * Message 140 that carries a single 64-bit running state, packed and unpacked as that same value;
 * its body matches message 318.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrRoomRunningStateRS extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 140;
    }

    public long runningState;

    @Override
    protected void onUnPack() {
        runningState = getInt64();
    }

    @Override
    protected void onPack() {
        putInt64(runningState);
    }
}
