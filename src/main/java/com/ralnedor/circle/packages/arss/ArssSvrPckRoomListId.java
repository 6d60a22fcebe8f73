/*
 * Decodes a paged server list: a fixed header, an item count, then that many entries, each decoded
 * into a new ArssServerListItemInfo appended to items; packing writes nothing.
 */
package com.ralnedor.circle.packages.arss;

import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;

/**
 * int64 								 ServerID 	 // 游戏房间ID
 * uint16								 page   	 // 第几页
 * int64 								 UserID   	 // 用户ID
 * int32 								 ListItemInfo.len // 列表项数目
 * ArssServerListItemInfo 			 ListItemInfo; 	 // 列表项定义
 *
 * */

public class ArssSvrPckRoomListId extends PackageModel{
    public long serverId;
    public short pageIndex;
    public long userId;
    public int count;
    public LinkedList<ArssServerListItemInfo> items = new LinkedList<ArssServerListItemInfo>();

    @Override
    public int getServerType() {
        return 1401;
    }

    @Override
    public int getPackageType() {
        return 115;
    }

    @Override
    protected void onUnPack() {
        serverId = getInt64();
        pageIndex = getInt16();
        userId = getInt64();
        count = getInt32();

        // A count of zero or below leaves items unchanged; items is never cleared, so unpacking
        // the same object twice appends a second copy.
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
