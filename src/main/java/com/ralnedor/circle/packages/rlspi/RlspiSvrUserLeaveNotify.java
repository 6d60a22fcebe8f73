/*
 * Receive-only message 312 that decodes a one-byte count and then that many 64-bit user ids.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.tcp.PackageModel;

public class RlspiSvrUserLeaveNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 312;
    }

    public short userCount;
    public long[] userIds;
    public UserInfo[] users;

    @Override
    protected void onUnPack() {
        userCount = getUByte();
        // userIds is reallocated on every unpack, so its length always equals userCount; for
        // example, a count of 2 reads two ids.
        userIds = new long[userCount];
        for (int i = 0; i < userCount; i++) {
            userIds[i] = getInt64();
        }

    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
