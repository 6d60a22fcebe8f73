/*
 * Activity packet with package type 106. It places a 64-bit activity id and a 64-bit time
 * parameter after the user server header in both directions.
 */
package com.ralnedor.circle.packages.user;

/**
 * 活动
 */
public class UserSvrPckActivity extends UserServerPackageHead{
	/**
	 * 活动编号
	 */
	public long activityId;
	/**
	 * 时间参数
	 */
	public long activityTime;
	@Override
	public int getPackageType() {
		return 106;
	}
	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.activityId = getInt64();
		this.activityTime = getInt64();
	}
	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.activityId);
		putInt64(this.activityTime);
	}
	
	
}
