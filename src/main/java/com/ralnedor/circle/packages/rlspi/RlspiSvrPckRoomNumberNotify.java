/*
 * Receive-only message 317 that reads a 32-bit room number and then a 32-bit user count, in that
 * order; onPack writes nothing and sets no error status.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckRoomNumberNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 317;
    }

    public int roomNumber;
    public int userCount;

    @Override
    protected void onUnPack() {
        roomNumber = getInt32();
        userCount = getInt32();
    }

    @Override
    protected void onPack() {

    }
}
