/*
 * Decodes mic-state answer package 205. Because the base header reads nothing, the body starts
 * with a result code. A 16-bit state, room id, a 32-bit mic index and a timestamp follow.
 */
package com.ralnedor.circle.packages.lmsc;

/**
 * mic state response
 */
public class LmsSvrPckMicStateResponse extends LmscSvrPckPackageHead {
    public int resultCode;
    public short micState;
    public long roomId;
    public int micIndex;
    public long timestamp;

    @Override
    public int getPackageType() {
        return 205;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        resultCode = getInt32();
        micState = getInt16();
        roomId = getInt64();
        micIndex = getInt32();
        timestamp = getInt64();
    }
}
