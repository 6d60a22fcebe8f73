/*
 * Holds one microphone state entry of a 16-bit index, six 64-bit values and two 32-bit values, and
 * reads and writes them symmetrically.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.ObjectBinary;

public class RlspiSvrMicState extends ObjectBinary {

    public int micIndex;
    public long roomId;
    public long micUserId;
    public long leaveTime;
    public long volume;
    public long sessionId;
    public long updateTime;
    public int micFlags;
    public int micStatus;

    @Override
    protected void onUnPack() {
        // This read order must stay identical to the write order in onPack, because the format
        // carries no field tags; moving one line shifts every later field.
        micIndex = getUInt16();
        roomId = getInt64();
        micUserId = getInt64();
        leaveTime = getInt64();
        volume = getInt64();
        sessionId = getInt64();
        updateTime = getInt64();
        micFlags = getInt32();
        micStatus = getInt32();
    }

    @Override
    protected void onPack() {
        putUInt16(micIndex);
        putInt64(roomId);
        putInt64(micUserId);
        putInt64(leaveTime);
        putInt64(volume);
        putInt64(sessionId);
        putInt64(updateTime);
        putInt32(micFlags);
        putInt32(micStatus);
    }
}
