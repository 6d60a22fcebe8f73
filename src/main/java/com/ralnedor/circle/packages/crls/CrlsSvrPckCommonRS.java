package com.ralnedor.circle.packages.crls;

import com.ralnedor.tcp.PackageModel;

/**
 * Package_111 CommonRS
 *
 *  int64	UserID 			// 玩家用户ID
 * 	int64 	RoomID 			// 玩家房间ID
 *  Char 	ResultCode 		// 结果码
 * 	int64 	nAmount 		// 星币数 int64
 * 	int64 	nBalance 		// 星币余额 int64
 * 	int64 	nTimeStamp 		// 发送包时间
 * 	int64 	nSeqNO 			// 序列号

  */
public class CrlsSvrPckCommonRS extends PackageModel {

    public long userId;
    public long roomId;
    public short resultCode;
    public long amount;
    public long balance;
    public long timestamp;
    public long seqNo;

    @Override
    public int getServerType() {
        return 1404;
    }

    @Override
    public int getPackageType() {
        return 111;
    }

    /**
     * 在这个函数中将数据解码到成员里面。
     * 注意： 在子类中如果含有其他PackageModel或ObjectBinary成员 ，最后要调用该对应成员的UnPack函数
     */
    @Override
    protected void onUnPack() {

        userId = getInt64();
        roomId = getInt64();
        // ResultCode is a single unsigned byte here, not uint16 as in other packages. It sits at
        // byte 16, so amount starts at byte 17.
        resultCode = getUByte();
        amount = getInt64();
        balance = getInt64();
        timestamp = getInt64();
        seqNo = getInt64();


    }

    @Override
    protected void onPack() {

    }
}
