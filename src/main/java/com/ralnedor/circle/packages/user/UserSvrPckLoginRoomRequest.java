package com.ralnedor.circle.packages.user;

import android.text.TextUtils;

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
		putByte((byte) (TextUtils.isEmpty(password) ? 0 : this.password.length()));
		putString(this.password, false, 0);
		
	}

}
