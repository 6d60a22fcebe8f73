/*
 * Decodes a room list response: result code, user and room ids, flags, then a count followed by
 * that many ArssServerListItemInfo entries; onPack writes nothing, so this type is only read from
 * the stream.
 */
package com.ralnedor.circle.packages.arss;

import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;

/**
 *
 * uint16								 ResultCode
 * int64 								 UserID
 * int64 								 RoomID
 * int32 								 nFlags
 * int32 								 ListItemInfo.len // 列表项数目
 * ArssServerListItemInfo 			 	 ListItemInfo; 	 // 列表项
 */

public class ArssSvrPckRoomListResponse extends PackageModel {
    public short resultCode;
    public long userId;
    public long roomId;
    public int flag;
    public int count;
    public LinkedList<ArssServerListItemInfo> items = new LinkedList<ArssServerListItemInfo>();

    @Override
    public int getServerType() {
        return 1401;
    }

    @Override
    public int getPackageType() {
        return 114;
    }

    @Override
    protected void onUnPack() {
        resultCode = getInt16();
        userId = getInt64();
        roomId = getInt64();
        flag = getInt32();

        count = getInt32();

        // Each entry is a fresh object filled in place; with count zero or negative the loop is
        // skipped and items keeps whatever it already held.
        for (int i = 0; i < count; i++) {
            ArssServerListItemInfo itemInfo = new ArssServerListItemInfo();
            this.getObjectModel(0, itemInfo);
            items.add(itemInfo);
        }
    }

    @Override
    protected void onPack() {

    }
}
