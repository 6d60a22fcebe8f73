/*
 * Login reply with package type 102: after the header it reads a business user id, a one-byte
 * token length, that many token bytes and a 32-bit result code; packing only sets error status 8.
 */
package com.ralnedor.circle.packages.user;

/**
 * 登陆返回
 */
public class UserSvrPckLoginResponse extends UserServerPackageHead {
	/**
	 * 业务侧的用户编号
	 */
	public long userId3;
	/**
	 * 用户身份验证令牌长度
	 */
	public byte tokenLength;
	/**
	 * 用户身份验证令牌
	 */
	public byte[] token;
	/**
	 * 用户登陆结果
	 */
	public int resultCode;

	@Override
	public int getPackageType() {
		return 102;
	}

	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.userId3 = getInt64();
		this.tokenLength = getByte();
		this.token = getBytes(tokenLength, 0);
		this.resultCode = getInt32();
	}

	@Override
	protected void onPack() {
		setLastErrorStatus(8);
	}

}
