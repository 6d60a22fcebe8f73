/*
 * Send-only message 149 that writes a one-byte position index and then a 32-bit position value;
 * onUnPack reads nothing.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrSetViewPosRQ extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 149;
    }

    public byte posIndex;
    public int posValue;

    @Override
    protected void onUnPack() {
    }

    @Override
    protected void onPack() {
        putByte(posIndex);
        putInt32(posValue);
    }
}
