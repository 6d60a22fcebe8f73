/*
 * Receive-only message 117 that carries one 32-bit error code; onPack writes nothing and sets no
 * error status.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckServerError extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 117;
    }

    public int errorCode;

    @Override
    protected void onUnPack() {
        errorCode = getInt32();
    }

    @Override
    protected void onPack() {

    }
}
