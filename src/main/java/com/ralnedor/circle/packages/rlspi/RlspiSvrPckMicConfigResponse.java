/*
 * Receive-only message 130 that decodes a one-byte count, then that many microphone configuration
 * entries, into micConfigs.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;

public class RlspiSvrPckMicConfigResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 130;
    }

    public LinkedList<RlspiSvrMicConfig> micConfigs = new LinkedList<>();

    @Override
    protected void onUnPack() {
        short count = getUByte();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                RlspiSvrMicConfig config = new RlspiSvrMicConfig();
                // An entry that fails to decode is dropped rather than added, and the loop still
                // runs count times, so micConfigs can end up shorter than count; for example, a
                // count of 3 with one failure leaves 2 entries.
                if (getObjectModel(0, config)) {
                    micConfigs.add(config);
                }
            }
        }
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
