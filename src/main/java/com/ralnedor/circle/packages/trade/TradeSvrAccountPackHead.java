/*
 * Common header for trading server packets: five 64-bit fields in one fixed order, with server
 * type 1104 and package type 0 that subclasses override. Subclasses call super first, so this
 * header always precedes their own fields.
 */
package com.ralnedor.circle.packages.trade;

import com.ralnedor.tcp.PackageModel;

/**
 * 交易服务端的协议包头
 */
public class TradeSvrAccountPackHead extends PackageModel {
	/**
	 * 请求编号
	 */
	public long requestId;
	  
	/**
	 * 账号编号
	 */
	public long accountId;
	/**
	 * 时间戳
	 */
	public long timestamp;
	/**
	 * 令牌
	 */
	public long token;
	/**
	 * 签名
	 */
	public long sign;

	@Override
	public int getServerType() {
		return 1104;
	}

	@Override
	public int getPackageType() {
		return 0;
	}

	@Override
	protected void onUnPack() {
		this.requestId = getInt64();
		this.accountId = getInt64();
		this.timestamp = getInt64();
		this.token = getInt64();
		this.sign = getInt64();
		
	}

	@Override
	protected void onPack() {
		putInt64(this.requestId);
		putInt64(this.accountId);
		putInt64(this.timestamp);
		putInt64(this.token);
		putInt64(this.sign);
	}

}
