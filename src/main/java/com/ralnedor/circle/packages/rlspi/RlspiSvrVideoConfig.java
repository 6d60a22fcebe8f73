/*
 * Holds one video configuration entry and converts it both ways; the entry ends with optional
 * extra data behind a one-byte length.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.ObjectBinary;

public class RlspiSvrVideoConfig extends ObjectBinary {

    public int configId;
    public short codecType;
    public int width;
    public int height;
    public byte frameRate;
    public short profile;//byte
    public short level;
    public int bitrate;//int16
    public byte[] extraData;

    @Override
    protected void onUnPack() {
        configId = getInt32();
        codecType = getInt16();
        width = getUInt16();
        height = getUInt16();
        frameRate = getByte();
        profile = (short) getByte();
        level = getInt16();
        bitrate = getInt16();
        // A zero length reads no bytes and leaves extraData as it was, which is null on a fresh
        // instance.
        short length = getUByte();
        if (length != 0)
            extraData = getBytes(length, 0);
    }

    @Override
    protected void onPack() {
        putInt32(configId);
        putInt16(codecType);
        putUInt16(width);
        putUInt16(height);
        putByte(frameRate);
        putUByte(profile);
        putInt16(level);
        putUInt16(bitrate);
        // Null and empty extraData are both sent as length 0, so both unpack to null on a fresh
        // instance, and the array must be at most 255 bytes to fit the length byte.
        if (extraData != null && extraData.length != 0) {
            putUByte((short) extraData.length);
            putBytes(extraData, 0);
        } else {
            putByte((byte) 0);
        }
    }
}
