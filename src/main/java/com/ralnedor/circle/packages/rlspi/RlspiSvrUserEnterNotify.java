/*
 * Receive-only message 311 that decodes a one-byte user count, then that many user records, into
 * users; packing only sets error status 8.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.tcp.PackageModel;

public class RlspiSvrUserEnterNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 311;
    }

    public short userCount;
    public UserInfo[] users;

    @Override
    protected void onUnPack() {
        // userCount always equals users.length, because every slot is filled whether or not its
        // decode succeeds; for example, a count byte of 3 gives three records.
        userCount = getUByte();
        users = new UserInfo[userCount];
        for (int i = 0; i < userCount; i++) {
            UserInfo user = new UserInfo();
            getObjectModel(0, user);
            users[i] = user;
        }
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
