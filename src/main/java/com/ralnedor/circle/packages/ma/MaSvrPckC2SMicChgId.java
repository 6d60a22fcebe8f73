/*
 * Decodes package 107 for server 1324 as four 64-bit values: room id, old mic id, new mic id and
 * user id, in that order. Packing writes nothing.
 */
package com.ralnedor.circle.packages.ma;

import com.ralnedor.tcp.PackageModel;

public class MaSvrPckC2SMicChgId extends PackageModel {
    public long roomId;
    public long oldMicId;
    public long newMicId;
    public long userId;

    @Override
    public int getServerType() {
        return 1324;
    }

    @Override
    public int getPackageType() {
        return 107;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        oldMicId = getInt64();
        newMicId = getInt64();
        userId = getInt64();
    }

    @Override
    protected void onPack() {

    }
}
