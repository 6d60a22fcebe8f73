/*
 * Login request with package type 101. After the user server header it writes the business user
 * id, the account, four 32-bit client values, the token, a timestamp and the sign; unpacking only
 * sets error status 8.
 */
package com.ralnedor.circle.packages.user;

/**
 * 登陆请求
 */
public class UserSvrPckLoginRequest extends UserServerPackageHead {
	/**
	 * 业务侧的用户编号
	 */
	public long userId2;
	/**
	 * 账号
	 */
	public String account;
	/**
	 * 客户端版本号
	 */
	public int clientVersion;
	/**
	 * 平台编号
	 */
	public int platform;
	/**
	 * 设备类型
	 */
	public int deviceType;
	/**
	 * 渠道
	 */
	public int channel;
	/**
	 * 用户身份验证令牌
	 */
	public byte[] token;
	/**
	 * 验签时间
	 */
	public long timestamp;
	/**
	 * 签名
	 */
	public String sign;


	@Override
	public int getPackageType() {
		return 101;
	}

	@Override
	protected void onUnPack() {
		setLastErrorStatus(8);
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.userId2);
		// The account and the sign each get an 8-bit length prefix written by
		// putUInt8ByUTF8StringLength.
		putUInt8ByUTF8StringLength(account);
		putString(this.account, false, this.account.length());
		putInt32(this.clientVersion);
		putInt32(this.platform);
		putInt32(this.deviceType);
		putInt32(this.channel);
		putBytes(this.token, 32);
		putInt64(this.timestamp);
		putUInt8ByUTF8StringLength(this.sign);
		putString(this.sign, false, 0);
	}

}
