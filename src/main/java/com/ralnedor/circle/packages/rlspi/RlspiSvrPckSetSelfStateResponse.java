/*
 * Receive-only message 158 that reads the self state back as a 32-bit value.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckSetSelfStateResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 158;
    }

    private boolean selfState = false;

    @Override
    protected void onUnPack() {
        // Only exactly 1 counts as true; values such as 0, 2 or -1 all give false.
        selfState = getInt32() == 1;
    }

    @Override
    protected void onPack() {

    }
}
