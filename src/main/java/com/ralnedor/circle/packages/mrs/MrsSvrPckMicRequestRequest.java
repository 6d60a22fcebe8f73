/*
 * Builds the request asking to go on mic, packing the mic type, room id and user id after an empty
 * base header.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 上麦申请请求
 */
public class MrsSvrPckMicRequestRequest extends MrsSvrPckPackageHead {
    public byte micType;
    public int roomId;
    public int userId;

    // ==================== PackageModel（Mr 相关）====================
    @Override
    public int getPackageType() {
        return 0x133;
    }

    @Override
    protected void onPack() {
        super.onPack();
        putByte(micType);
        putInt32(roomId);
        putInt64(userId);
    }
}
