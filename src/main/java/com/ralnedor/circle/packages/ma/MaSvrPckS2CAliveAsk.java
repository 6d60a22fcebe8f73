/*
 * Decodes package 101 for server 1324 as room id, user id and timestamp, each 64 bits. This
 * matches the layout that package 102 writes.
 */
package com.ralnedor.circle.packages.ma;

import com.ralnedor.tcp.PackageModel;

public class MaSvrPckS2CAliveAsk extends PackageModel {

    public long roomId;
    public long userId;
    public long timestamp;

    @Override
    public int getServerType() {
        return 1324;
    }

    @Override
    public int getPackageType() {
        return 101;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        userId = getInt64();
        timestamp = getInt64();
    }

    @Override
    protected void onPack() {

    }
}
