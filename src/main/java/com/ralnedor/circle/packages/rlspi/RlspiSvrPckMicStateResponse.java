/*
 * Receive-only message 126 that decodes a one-byte count, then that many microphone state entries,
 * into micStates.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;

public class RlspiSvrPckMicStateResponse extends PackageModel {
    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 126;
    }

    public LinkedList<RlspiSvrMicState> micStates = new LinkedList<>();

    @Override
    protected void onUnPack() {
        short count = getUByte();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                RlspiSvrMicState state = new RlspiSvrMicState();
                // An entry that fails to decode is dropped rather than added, and the loop still
                // runs count times, so micStates can end up shorter than count; for example, a
                // count of 4 with one failure leaves 3 entries.
                if (getObjectModel(0, state)) {
                    micStates.add(state);
                }
            }
        }
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
