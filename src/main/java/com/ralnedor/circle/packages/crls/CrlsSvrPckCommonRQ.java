package com.ralnedor.circle.packages.crls;

import com.ralnedor.tcp.PackageModel;

/**
 * Package_110 CommonRQ
 *
 * uint16 	Type 			// RQType
 * int64	UserID 			// 玩家用户ID
 * int64 	RoomID 			// 玩家房间ID
 * int64 	Amount 			// 星币数 int64
 * int64 	nTimeStamp 			// 发送包时间
 * int64 	nSeqNO 			// 序列号
 *
 *
 */


public class CrlsSvrPckCommonRQ extends PackageModel {


   /**
    * Request for server type 1404, package type 110. The body is 2 + 8*5 = 42 bytes.
    */
   public  short type;
   public long  userId;
   public long  roomId;
   public long  amount;
   public long  timestamp;
   public long  seqNo;


    /**
     获得服务器类型
     *
     */

    @Override
    public int getServerType() {
        return 1404;
    }

    /**
     * 获得包类型
     *
     */

    @Override
    public int getPackageType() {
        return 110;
    }




    /**
     * 在这个函数中将数据解码到成员里面。
     * 注意： 在子类中如果含有其他PackageModel或ObjectBinary成员 ，最后要调用该对应成员的UnPack函数
     */
    @Override
    protected void onUnPack() {

    }

    /**
     * 在这个函数中将成员编码到数据部分
     * 注意： 在子类中如果含有其他PackageModel或ObjectBinary成员 ，最后要调用该对应成员的Pack函数
     */
    @Override
    protected void onPack() {
          // Amount is written before timestamp, matching the order the server expects for this
          // package.
          putInt16(type);
          putInt64(userId);
          putInt64(roomId);
          putInt64(amount);
          putInt64(timestamp);
          putInt64(seqNo);

    }
}
