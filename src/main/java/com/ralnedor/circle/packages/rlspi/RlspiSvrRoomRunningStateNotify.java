/*
 * Message 318 that holds one 64-bit running state, written and read as that same single value, so
 * pack and unpack are symmetric.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrRoomRunningStateNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 318;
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
