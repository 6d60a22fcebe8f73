package com.ralnedor.circle.packages.crls;

import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * n64_UserID 		int64 	用户ID
 * n64_RoomID 		int64 	房间ID
 * RetCode 			uint16 	返回码
 * n64_TimeStamp 	int64 	时间桩
 * nSeqNO 			int64 	序列号
 * int32_Flag 		int32
 * int32_Count 		int32
 * ListItemInfo 	UNItemInfo
 * struct UNResListId
 * {
 * int64 n64_UserID;
 * int64 n64_RoomID;
 * uint16 Retcode;
 * int64 n64_TimeStamp;
 * int64 n64_SeqNO;
 * int32 int32_Flag;
 * int32 int32_Count;
 * UNItemInfo UN_List;
 * };
 */
public class CrlsSvrPckRoomListRS extends PackageModel {
    /**
     * Server type 1404, package 114. The header is 8+8+2+8+8+4+4 = 42 bytes before the items.
     */
    public long userId;
    public long roomId;
    public short resultCode;
    public long timestamp;
    public long seqNo;
    public int flag;
    public int count;
    public List<CrlsSvrPckListItemInfoRS> items = new ArrayList<>();

    @Override
    public int getServerType() {
        return 1404;
    }

    @Override
    public int getPackageType() {
        return 114;
    }

    @Override
    protected void onUnPack() {

        userId = getInt64();
        roomId = getInt64();
        // Unlike CrlsSvrPckCommonRS, the result code here is two bytes, a uint16 held in a signed
        // short.
        resultCode = getInt16();
        timestamp = getInt64();
        seqNo = getInt64();
        flag = getInt32();
        count = getInt32();

        // Each item consumes its full capacity and nick before the next starts. A count of zero or
        // less yields no items.
        for (int i = 0; i < count; i++) {
            CrlsSvrPckListItemInfoRS itemInfoRS = new CrlsSvrPckListItemInfoRS();
            getObjectModel(0,itemInfoRS);
            items.add(itemInfoRS);

        }
    }

    @Override
    protected void onPack() {

    }
}
