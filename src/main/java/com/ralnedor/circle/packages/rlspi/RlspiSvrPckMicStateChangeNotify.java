/*
 * Receive-only message 314 that decodes one microphone state entry into micState, which is created
 * once with the instance and refilled on every unpack.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckMicStateChangeNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 314;
    }

    public RlspiSvrMicState micState = new RlspiSvrMicState();

    @Override
    protected void onUnPack() {
        getObjectModel(0, micState);
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
