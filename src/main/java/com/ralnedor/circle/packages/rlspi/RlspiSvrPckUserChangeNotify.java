/*
 * Receive-only message 313 that decodes a one-byte count, then that many user records, into a
 * newly allocated users array.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckUserChangeNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 313;
    }

    public UserInfo[] users;

    @Override
    protected void onUnPack() {
        short count = getUByte();
        users = new UserInfo[count];
        for (int i = 0; i < count; i++) {
            users[i] = new UserInfo();
            // Decode results are not checked, so users.length always equals the count read, which
            // is 0 to 255.
            getObjectModel(0, users[i]);
        }
    }

    @Override
    protected void onPack() {

    }
}
