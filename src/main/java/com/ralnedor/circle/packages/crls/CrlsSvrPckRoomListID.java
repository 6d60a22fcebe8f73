package com.ralnedor.circle.packages.crls;

import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * n64_UserID 		int64 	用户ID
 * n64_RoomID 		int64 	房间ID
 * cPageIndex 		uint16 	页标
 * n64_TimeStamp 	int64 	时间桩
 * Count 			int32 	数量
 * ListItemInfo 	UNItemInfo 	列表项定义
 * struct UNReqListId
 * {
 * int64 n64_UserID;
 * int64 n64_RoomID;
 * uint16 cPageIndex; // 当前页
 * int64 n64_TimeStamp;
 * int32 int32_Count;
 * UNItemInfo UN_List;
 * };
 */
public class CrlsSvrPckRoomListID extends PackageModel {

    /**
     * Server type 1404, package 115. The header is 8+8+2+8+4 = 30 bytes before the items.
     */
    public long userId;
    public long roomId;
    public short pageIndex;
    public long timestamp;
    public int count;
    public List<CrlsSvrPckListItemInfoRS> items = new ArrayList<>();


    @Override
    public int getServerType() {
        return 1404;
    }

    @Override
    public int getPackageType() {
        return 115;
    }

    @Override
    protected void onUnPack() {

        userId = getInt64();
        roomId = getInt64();
        // pageIndex is uint16 held in a short, so pages above 32767 read negative.
        pageIndex = getInt16();
        timestamp = getInt64();
        count = getInt32();

        // Items are read back to back. A count of zero or less leaves items empty.
        for (int i = 0; i < count; i++) {
            CrlsSvrPckListItemInfoRS listItemInfoRS = new CrlsSvrPckListItemInfoRS();
            getObjectModel(0, listItemInfoRS);
            items.add(listItemInfoRS);
        }


    }

    @Override
    protected void onPack() {

    }
}
