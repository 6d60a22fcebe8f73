/*
 * Writes package 102 for server 1324 as room id, user id and timestamp, all 64 bits. This is the
 * same layout that package 101 reads.
 */
package com.ralnedor.circle.packages.ma;

import com.ralnedor.tcp.PackageModel;

public class MaSvrPckS2CAliveAns extends PackageModel {

    public long roomId;
    public long userId;
    public long timestamp;

    @Override
    public int getServerType() {
        return 1324;
    }

    @Override
    public int getPackageType() {
        return 102;
    }

    @Override
    protected void onUnPack() {

    }

    @Override
    protected void onPack() {
        putInt64(roomId);
        putInt64(userId);
        putInt64(timestamp);
    }
}
