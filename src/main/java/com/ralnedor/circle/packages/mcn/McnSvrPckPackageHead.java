/*
 * Shared header for server 701 packages: message id, room id and timestamp as three 64-bit values,
 * written and read in that same order. Subclasses call super first so the header comes before
 * their fields.
 */
package com.ralnedor.circle.packages.mcn;

import com.ralnedor.tcp.PackageModel;

public abstract class McnSvrPckPackageHead extends PackageModel {

    public long msgId;
    public long roomId;
    public long timestamp;

    public McnSvrPckPackageHead() {

    }

    @Override
    public int getServerType() {
        return 701;
    }

    @Override
    public int getPackageType() {
        // Returns 0 as a default, and subclasses such as the cache notify override it with their
        // own type.
        return 0;
    }


    @Override
    protected void onUnPack() {
        msgId = getInt64();
        roomId = getInt64();
        timestamp = getInt64();
    }

    @Override
    protected void onPack() {
        // 写入数据
        // 写入8字节的消息ID
        putInt64(msgId);
        // 写入8字节的房间ID
        putInt64(roomId);
        // 写入8字节的时间戳
        putInt64(timestamp);
    }
}
