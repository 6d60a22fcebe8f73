/*
 * Holds one server-list entry and converts it to and from the binary stream; unpack reads fields
 * in the same order pack writes them.
 */
package com.ralnedor.circle.packages.arss;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.tcp.ObjectBinary;

/**
 * int32 				State 		// 服务器状态
 * double 				Ratio; 		// 当前服务器负载
 * int64 				RoomID;		// 服务器Id
 * UserCapacityInfo 	Capacity 	// 游戏房间能力
 * String8 				ServerName 	// 服务器名
 */

public class ArssServerListItemInfo extends ObjectBinary {
    public int state;
    public double ratio;
    public long roomId;
    public UserCapacityInfo capacity = new UserCapacityInfo();
    public String serverName;

    @Override
    protected void onUnPack() {
        state = getInt32();
        ratio = getDouble();
        roomId = getInt64();
        // The capacity object is filled in place, so its nested fields are consumed from the
        // stream before the server name.
        getObjectModel(0, capacity);
        serverName = getStringFromLength(0);

    }

    @Override
    protected void onPack() {
        putInt32(state);
        putDouble(ratio);
        putInt64(roomId);
        putObjectModel(capacity, 0);
        putStringAndLength(serverName, 0);

    }
}
