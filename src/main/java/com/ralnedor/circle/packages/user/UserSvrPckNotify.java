/*
 * Notification packet with server type 1101 and package type 270: a 32-bit notify type, then room
 * id, player id, start time and end time as 64-bit values. It extends PackageModel directly rather
 * than the user server header, so no session fields precede it.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 通知
 */
public class UserSvrPckNotify extends PackageModel{
	/**
	 * 通知类型
	 */
	public int notifyType;
	/**
	 * 房间编号
	 */
	public long roomId;
	/**
	 * 玩家编号
	 */
	public long playerId;
	/**
	 * 开始时间 时间戳
	 */
	public long startTime;
	/**
	 * 结束时间 时间戳
	 */
	public long endTime;
	@Override
	public int getServerType() {
		return 1101;
	}
	@Override
	public int getPackageType() {
		return 270;
	}
	@Override
	protected void onUnPack() {
		this.notifyType = getInt32();
		this.roomId = getInt64();
		this.playerId = getInt64();
		this.startTime = getInt64();
		this.endTime = getInt64();
	}
	@Override
	protected void onPack() {
		putInt32(this.notifyType);
		putInt64(this.roomId);
		putInt64(this.playerId);
		putInt64(this.startTime);
		putInt64(this.endTime);
	}
	
	
}
