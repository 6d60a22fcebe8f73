package com.ralnedor.circle.packages.crls;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.ObjectBinary;

/**
 * struct UNItemInfo
 * {
 * int32 int32_State; // 平台认证状态
 * double f_Ratio; // Current Server Workload
 * int64 n64_RoomID; //普通房间 ID号;版主房间个人ID号
 * UNUserCapacityInfo UN_Capacity;   //基本信息头像和玩家的基本信息
 * UNUserNick UN_Nick; // 用户昵称(UTF8格式)
 * };
 */
public class CrlsSvrPckListItemInfoRS extends ObjectBinary {

    /**
     * The leading 57 bytes match ArssServerListItemInfo. Only the trailing name differs, a
     * UserNick here instead of a plain string.
     */
    public int state;
    public double ratio;
    public long roomId;
    public UserCapacityInfo capacity = new UserCapacityInfo();
    public UserNick nick = new UserNick();


    @Override
    protected void onUnPack() {

        state = getInt32();
        ratio = getDouble();
        roomId = getInt64();
        getObjectModel(0, capacity);
        // nick is read last, after the 37-byte capacity.
        getObjectModel(0, nick);

    }

    @Override
    protected void onPack() {

    }
}
