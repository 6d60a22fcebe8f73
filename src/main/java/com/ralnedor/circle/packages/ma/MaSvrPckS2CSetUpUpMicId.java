/*
 * Decodes package 103 for server 1324. Room and user ids come first as 64-bit values, then mic id
 * and action as 32-bit values, the same layout package 105 uses.
 */
package com.ralnedor.circle.packages.ma;

import com.ralnedor.tcp.PackageModel;

public class MaSvrPckS2CSetUpUpMicId extends PackageModel {

    public long roomId;
    public long userId;
    public int micId;
    public int action;

    @Override
    public int getServerType() {
        return 1324;
    }

    @Override
    public int getPackageType() {
        return 103;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        userId = getInt64();
        micId  = getInt32();
        action = getInt32();
    }

    @Override
    protected void onPack() {

    }
}
