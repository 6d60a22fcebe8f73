/*
 * Room logout request with package type 111, writing only the room id after the user server
 * header; unpacking sets error status 8.
 */
package com.ralnedor.circle.packages.user;

/**
 * 退出房间请求
 */
public class UserSvrPckLogoutRoomRequest extends UserServerPackageHead {
	/**
	 * 房间ID
	 */
	public long roomId;
	
	@Override
	public int getPackageType() {
		return 111;
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.roomId);
		
	}

	@Override
	protected void onUnPack() {
		setLastErrorStatus(8);
	}

}
