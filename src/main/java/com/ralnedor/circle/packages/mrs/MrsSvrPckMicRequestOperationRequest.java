/*
 * Builds a request that acts on a pending mic application. Its layout matches
 * MrsSvrPckMicOperationRequest, except that the leading 64-bit field is a request id rather than a
 * room id.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 上麦申请操作请求
 */
public class MrsSvrPckMicRequestOperationRequest extends MrsSvrPckPackageHead {

    public long requestId;
    public short micIndex;
    public byte operation;
    public int operationFlags;
    public long targetUserId;
    public String reason;
    public String remark;

    // ==================== PackageModel（Mr 相关）====================
    @Override
    public int getPackageType() {
        return 0x131;
    }

    @Override
    protected void onPack() {
        super.onPack();
        putInt64(requestId);
        putInt16(micIndex);
        putByte(operation);
        putInt32(operationFlags);
        putInt64(targetUserId);
        putStringAndLength(reason, 0);
        putStringAndLength(remark, 0);
    }
}
