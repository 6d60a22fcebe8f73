/*
 * Decodes the reply that checks whether a user may go on mic. It reads the apply status and mic
 * state bytes, then the room id, waiting count and user id as ints, and finally a length-prefixed
 * message.
 */
package com.ralnedor.circle.packages.mrs;

/**
 * 是否可上麦的检验返回
 */
public class MrsSvrPckMicRequestResponse extends MrsSvrPckPackageHead {

    public byte applyStatus;
    public byte micState;
    public int roomId;
    public int waitingCount;
    public int userId;
    public String message;

    @Override
    public int getPackageType() {
        return 0x134;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        applyStatus = getByte();
        micState = getByte();
        roomId = getInt32();
        waitingCount = getInt32();
        userId = getInt32();

        message = getStringFromLength(0);

    }
}
