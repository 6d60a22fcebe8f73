/*
 * Receive-only message 150 that reads a signed byte index and then a 32-bit value, the same layout
 * that message 149 writes.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrSetViewPosRS extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 150;
    }

    public byte posIndex;
    public int posValue;

    @Override
    protected void onUnPack() {
        posIndex = getByte();
        posValue = getInt32();
    }

    @Override
    protected void onPack() {

    }
}
