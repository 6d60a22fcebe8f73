/*
 * Room login request with package type 107, writing the room id and a length-prefixed password
 * after the user server header; unpacking only sets error status 8.
 */
package com.ralnedor.circle.packages.user;

/**
 * 登陆房间请求
 */
public class UserSvrPckLoginRoomRequest extends UserServerPackageHead {
	/**
	 * 房间编号
	 */
	public long roomId;
	/**
	 * 密码
	 */
	public String password;
	
	@Override
	public int getPackageType() {
		return 107;
	}

	@Override
	protected void onUnPack() {
		setLastErrorStatus(8);
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.roomId);
		putUInt8ByUTF8StringLength(this.password);
		putString(this.password, false, 0);
		
	}

}
