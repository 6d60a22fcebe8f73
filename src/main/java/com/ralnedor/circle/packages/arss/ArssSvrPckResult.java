package com.ralnedor.circle.packages.arss;

import com.ralnedor.tcp.PackageModel;

/**
 *
 * Package_111 ARSS
 *
 *  uint16	ResultCode 		// 结果码
 * 	int64	userId			// 玩家用户ID
 * 	int64	RoomID			// 玩家房间ID
 * 	int64	nTimeStamp		// 发送包时间
 * 	int64	nAmount			// 金额
 *
  */
public class ArssSvrPckResult  extends PackageModel {

    public short resultCode;
    public long userId;
    public long roomId;
    public long timestamp;
    public long amount;

    @Override
    public int getServerType() {
        return 1401;
    }

    @Override
    public int getPackageType() {
        return 111;
    }

    @Override
    protected void onUnPack() {
        // ResultCode is uint16 on the wire but kept in a signed short, so codes above 32767 read
        // negative; for example 0xFFFF reads as -1. Use resultCode & 0xFFFF for the unsigned
        // value.
        resultCode = getInt16();
        userId = getInt64();
        roomId = getInt64();
        timestamp = getInt64();
        amount = getInt64();
    }

    @Override
    protected void onPack() {

    }
}
