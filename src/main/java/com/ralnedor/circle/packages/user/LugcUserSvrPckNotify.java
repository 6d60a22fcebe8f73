/*
 * Notification variant for server type 1097 and package type 60. Its two 64-bit ids are placed
 * before the base notification fields in both directions.
 */
package com.ralnedor.circle.packages.user;

/**
 * 通知
 */
public class LugcUserSvrPckNotify extends UserSvrPckNotify{
	/**
	 * 房间编号
	 */
	public long roomId3;
	/**
	 * 玩家编号
	 */
	public long playerId2;
	@Override
	public int getServerType() {
		return 1097;
	}
	@Override
	public int getPackageType() {
		return 60;
	}
	@Override
	protected void onPack() {
		putInt64(this.roomId3);
		putInt64(this.playerId2);
		super.onPack();
	}
	@Override
	protected void onUnPack() {
		this.roomId3 = getInt64();
		this.playerId2 = getInt64();
		super.onUnPack();
	}
	
	
}
