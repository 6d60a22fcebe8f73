/*
 * Message 122 that carries pageIndex, userCount, totalCount and then userCount user records,
 * packed and unpacked in the same order.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

public class RlspiSvrUserListRS extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 122;
    }

    public short pageIndex;
    public short userCount;
    public int totalCount;
    public List<UserInfo> users;

    public RlspiSvrUserListRS() {
        users = new ArrayList<>();
    }

    @Override
    protected void onUnPack() {
        pageIndex = getUByte();
        userCount = getUByte();
        totalCount = getInt32();
        // Clearing first means a reused instance holds only the latest records, not earlier ones
        // with new ones appended.
        users.clear();
        for (int i = 0; i < userCount; i++) {
            UserInfo user = new UserInfo();
            getObjectModel(0, user);
            users.add(user);
        }
    }

    @Override
    protected void onPack() {
        putUByte(pageIndex);
        putUByte(userCount);
        putInt32(totalCount);
        // Packing follows userCount, not users.size(), so userCount must not exceed the list size,
        // and any entries beyond userCount are not sent.
        for (int i = 0; i < userCount; i++) {
            putObjectModel(users.get(i), 0);
        }
    }
}
