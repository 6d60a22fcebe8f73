/*
 * Message 260 that carries a user capacity record followed by a 64-bit permission mask, encoded
 * and decoded in that same order.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckUserPermissionChangeNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 260;
    }

    public UserCapacityInfo capacityInfo;
    public long permissionMask;

    public RlspiSvrPckUserPermissionChangeNotify() {
        // capacityInfo is created here so that onUnPack can decode into it and onPack has an
        // object to write, unless a caller replaces it.
        capacityInfo = new UserCapacityInfo();
    }

    @Override
    protected void onUnPack() {
        getObjectModel(0, capacityInfo);
        permissionMask = getInt64();
    }

    @Override
    protected void onPack() {
        putObjectModel(capacityInfo, 0);
        putInt64(permissionMask);
    }
}
