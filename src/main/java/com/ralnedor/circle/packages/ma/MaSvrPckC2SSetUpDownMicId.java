/*
 * Builds package 106 for server 1324: room id and mic id as 64-bit values, followed by a 32-bit
 * action code. Unpacking reads nothing.
 */
package com.ralnedor.circle.packages.ma;

import com.ralnedor.tcp.PackageModel;

public class MaSvrPckC2SSetUpDownMicId extends PackageModel {

    public long roomId;
    public long micId;
    public int action;

    @Override
    public int getServerType() {
        return 1324;
    }

    @Override
    public int getPackageType() {
        return 106;
    }

    @Override
    protected void onUnPack() {

    }

    @Override
    protected void onPack() {
        putInt64(roomId);
        putInt64(micId);
        putInt32(action);
    }
}
