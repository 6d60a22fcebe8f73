/*
 * Decodes a record of fixed-width numeric fields followed by two strings; onPack writes nothing,
 * so an instance only carries data read from a containing message.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.ObjectBinary;

public class RlspiSvrPckCDNKey extends ObjectBinary {

    public long cdnId;
    public int port;
    public long expireTime;
    public long startTime;
    public long endTime;
    public long bandwidth;
    public short protocolType;
    public String token;
    public String url;

    @Override
    protected void onUnPack() {
        // Fields are read in wire order with the strings last, so changing the width of any fixed
        // field shifts where token and url start.
        cdnId = getInt64();
        port = getUInt16();
        expireTime = getInt64();
        startTime = getInt64();
        endTime = getInt64();
        bandwidth = getInt64();
        protocolType = getInt16();
        token = getStringFromLength(3);
        url = getStringFromLength(0);
    }

    @Override
    protected void onPack() {
    }
}
