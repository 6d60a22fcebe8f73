/*
 * Decodes the reply to a mic slot operation. It reads the room id, result code, slot index,
 * operation, status and user id, then the nickname and message as length-prefixed strings.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 麦位操作响应
 */
public class MrsSvrPckMicOperationResponse extends MrsSvrPckPackageHead {

    public long roomId;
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
        return 0x130;
    }

    @Override
    protected void onUnPack() {
        // The base onUnPack reads nothing, so roomId is the first field read here.
        super.onUnPack();
        roomId = getInt64();
        resultCode = getInt32();
        micIndex = getInt16();
        operation = getByte();
        status = getInt32();
        userId = getInt64();
        userNick = getStringFromLength(0);
        message = getStringFromLength(0);
    }
}
