/*
 * Decodes the result of a mic state operation. It reads three single bytes for state, slot index
 * and operation, then a flags int, the room id and the user id, in that fixed order.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 麦位状态操作返回
 */
public class MrsSvrPckMicStateManageResponse extends MrsSvrPckPackageHead {

    public byte micState;
    public byte micIndex;
    public byte operation;
    public int operationFlags;
    public long roomId;
    public long userId;

    // ==================== PackageModel（Mr 相关）====================
    @Override
    public int getPackageType() {
        return 0x12E;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        micState = getByte();
        micIndex = getByte();
        operation = getByte();
        operationFlags = getInt32();
        roomId = getInt64();
        userId = getInt64();
    }
}
