/*
 * Receive-only message 144 that carries a room id followed by a byte map.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckGetRoomMicTypeMapResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 144;
    }

    public long roomId;
    public int dataLength;
    public byte[] micTypeMap;

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        // dataLength is an unsigned 16-bit value, so it ranges from 0 to 65535, and exactly that
        // many bytes are then requested for micTypeMap.
        dataLength = getUInt16();
        micTypeMap = getBytes(dataLength, 0);
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
