/*
 * Receive-only message 148 that decodes a one-byte count, then that many video configuration
 * entries, into videoConfigs.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;

public class RlspiSvrPckVideoConfigResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 148;
    }

    public LinkedList<RlspiSvrVideoConfig> videoConfigs = new LinkedList<>();

    @Override
    protected void onUnPack() {
        short count = getUByte();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                RlspiSvrVideoConfig config = new RlspiSvrVideoConfig();
                // An entry that fails to decode is dropped rather than added, and the loop still
                // runs count times, so videoConfigs can end up shorter than count; for example, a
                // count of 2 with one failure leaves 1 entry.
                if (getObjectModel(0, config)) {
                    videoConfigs.add(config);
                }
            }
        }
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
