/*
 * Send-only message 125 that lists the microphone indexes whose state is wanted; unpacking only
 * sets error status 8.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckMicStateRequest extends PackageModel {
    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 125;
    }


    public short[] micIndexes;

    @Override
    protected void onUnPack() {
        setLastErrorStatus(8);
    }

    @Override
    protected void onPack() {
        // A null array is sent as count 0 with no body, and the count goes out as one unsigned
        // byte, so the list should hold at most 255 indexes.
        putUByte((short) (micIndexes != null ? micIndexes.length : 0));
        if (micIndexes != null && micIndexes.length > 0) {
            putArray(micIndexes, 0);
        }
    }
}
