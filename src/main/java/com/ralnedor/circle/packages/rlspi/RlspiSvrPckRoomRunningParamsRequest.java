/*
 * Send-only message 153 that requests one room parameter by writing paramType as a 16-bit value;
 * unpacking only sets error status 8.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckRoomRunningParamsRequest extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 153;
    }

    public short paramType;

    @Override
    protected void onUnPack() {
        setLastErrorStatus(8);
    }

    @Override
    protected void onPack() {
        putInt16(paramType);
    }
}
