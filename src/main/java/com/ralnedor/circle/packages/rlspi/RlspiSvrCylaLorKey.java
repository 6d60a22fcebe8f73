/*
 * Decodes a record of two 64-bit ids followed by two length-prefixed strings, and is read-only,
 * because packing only records error status 8 and writes no fields.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.ObjectBinary;

public class RlspiSvrCylaLorKey extends ObjectBinary {

    public long cloudAppId;
    public long cloudRoomId;
    public String streamName;
    public String streamUrl;


    public RlspiSvrCylaLorKey() {

    }

    @Override
    protected void onUnPack() {
        cloudAppId = getInt64();
        cloudRoomId = getInt64();
        // each string is prefixed by a one-byte length
        streamName = getString(getUByte(), 0);
        streamUrl = getString(getUByte(), 0);
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
