/*
 * Forced disconnect packet with package type 104, carrying a 32-bit reason after the user server
 * header; packing only sets error status 8.
 */
package com.ralnedor.circle.packages.user;

/**
 * 强制断开连接
 */
public class UserSvrPckForceDisconnect extends UserServerPackageHead {
	/**
	 * 断线原因
	 */
	public int reason;
	@Override
	public int getPackageType() {
		return 104;
	}
	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.reason = getInt32();
	}
	@Override
	protected void onPack() {
		setLastErrorStatus(8);
	}

	
}
