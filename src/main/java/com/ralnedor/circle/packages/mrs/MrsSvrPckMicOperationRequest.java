/*
 * Builds a mic slot operation request. After the base header, which writes nothing, it packs the
 * room id, slot index, operation byte, flags, target user, and two length-prefixed strings:
 * reason, then remark.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 麦位操作请求（上麦/下麦等）
 */
public class MrsSvrPckMicOperationRequest extends MrsSvrPckPackageHead {

    public long roomId;
    public short micIndex;
    public byte operation;
    public int operationFlags;
    public long targetUserId;
    public String reason;
    public String remark;

    // ==================== PackageModel（Mr 相关）====================
    @Override
    public int getPackageType() {
        return 0x12F;
    }

    @Override
    protected void onPack() {
        super.onPack();
        putInt64(roomId);
        putInt16(micIndex);
        putByte(operation);
        putInt32(operationFlags);
        putInt64(targetUserId);
        putStringAndLength(reason, 0);
        putStringAndLength(remark, 0);
    }
}
