/*
 * Holds one microphone configuration entry and converts it both ways: onUnPack and onPack walk the
 * same five fields in the same order and widths, so a packed entry unpacks to equal values.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.ObjectBinary;

public class RlspiSvrMicConfig extends ObjectBinary {

    public int micIndex;
    public int micType;
    public long userId;
    public int micFlags;
    public int micStatus;

    @Override
    protected void onUnPack() {
        micIndex = getUInt16();
        micType = getUInt16();
        userId = getInt64();
        micFlags = getInt32();
        micStatus = getInt32();
    }

    @Override
    protected void onPack() {
        putUInt16(micIndex);
        putUInt16(micType);
        putInt64(userId);
        putInt32(micFlags);
        putInt32(micStatus);
    }
}
