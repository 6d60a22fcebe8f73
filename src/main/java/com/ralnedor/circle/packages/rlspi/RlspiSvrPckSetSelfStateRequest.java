/*
 * Send-only message 157 that encodes a boolean self state, set through setSelfState, as a 32-bit 1
 * or 0.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckSetSelfStateRequest extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 157;
    }

    private boolean selfState = false;

    public void setSelfState(boolean value) {
        selfState = value;
    }

    @Override
    protected void onUnPack() {

    }

    @Override
    protected void onPack() {
        // The default of false is sent as 0.
        putInt32(selfState ? 1 : 0);
    }
}
