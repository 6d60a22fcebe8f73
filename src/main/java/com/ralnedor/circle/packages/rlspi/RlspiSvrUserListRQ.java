/*
 * Message 121 that carries one 32-bit room id, written and read in the same form.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrUserListRQ extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 121;
    }

    public int roomId;

    public RlspiSvrUserListRQ() {

    }

    /**
     * The no-argument form leaves roomId at 0, and 0 is then what onPack sends.
     */
    public RlspiSvrUserListRQ(int roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt32();
    }

    @Override
    protected void onPack() {
        putInt32(roomId);
    }
}
