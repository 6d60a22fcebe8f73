/*
 * Decodes the reply to a mic application operation. Its fields and order match
 * MrsSvrPckMicOperationResponse, except that a request id takes the place of the room id.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 上麦申请操作响应
 */
public class MrsSvrPckMicRequestOperationResponse extends MrsSvrPckPackageHead {

    public long requestId;
    public int resultCode;
    public short micIndex;
    public byte operation;
    public int status;
    public long userId;
    public String userNick;
    public String message;

    // ==================== PackageModel（Mr 相关）====================
    @Override
    public int getPackageType() {
        return 0x132;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        requestId = getInt64();
        resultCode = getInt32();
        micIndex = getInt16();
        operation = getByte();
        status = getInt32();
        userId = getInt64();
        userNick = getStringFromLength(0);
        message = getStringFromLength(0);
    }
}
