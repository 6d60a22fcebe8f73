/*
 * Binary record of one trading account, read and written field by field through the ObjectBinary
 * get and put primitives. onUnPack and onPack walk the same eleven fields in the same order and
 * widths, so both must change together. Account list packets embed these records, and isExpired
 * and isActive interpret the unpacked expiry and status.
 */
package com.ralnedor.circle.packages.trade;

import com.ralnedor.tcp.ObjectBinary;

/**
 * 交易服务器账户信息
 */
public class TradeSvrAccountInfo extends ObjectBinary {
	/**
	 * 账号状态: ( 0 未激活 )
	 */
	public short status;
	/**
	 * 账号编号
	 */
	public long accountId;
	/**
	 * 业务侧玩家编号
	 */
	public long userId;
	/**
	 * 货币值
	 */
	public long balance;
	/**
	 * 货币汇率
	 */
	public double rate;
	/**
	 * 账号过期时间
	 */
	public long expireTime;
	/**
	 * 账号等级
	 */
	public int level;
	/**
	 * 账号创建时间
	 */
	public long createTime;
	/**
	 * 账号最后更新时间
	 */
	public long updateTime;
	/**
	 * 账户冻结金额
	 */
	public long frozenAmount;
	/**
	 * 最后登陆时间
	 */
	public long lastLoginTime;
	@Override
	protected void onUnPack() {
		// The status is one unsigned byte on the wire, held in a short so that values from 0 to
		// 255 stay non-negative.
		this.status = getUByte();
		this.accountId = getInt64();
		this.userId = getInt64();
		this.balance = getInt64();
		this.rate = getDouble();
		this.expireTime = getInt64();
		this.level = getInt32();
		this.createTime = getInt64();
		this.updateTime = getInt64();
		this.frozenAmount = getInt64();
		this.lastLoginTime = getInt64();
	}

	@Override
	protected void onPack() {
		putUByte(this.status);
		putInt64(this.accountId);
		putInt64(this.userId);
		putInt64(this.balance);
		putDouble(this.rate);
		putInt64(this.expireTime);
		putInt32(this.level);
		putInt64(this.createTime);
		putInt64(this.updateTime);
		putInt64(this.frozenAmount);
		putInt64(this.lastLoginTime);
	}
	
	

	/**
	 * 账号是否过期
	 */
	public boolean isExpired(){
		// An expireTime of zero or below counts as never expiring; any other value is compared
		// with the current millisecond clock, so 1000 is already expired.
		return expireTime > 0 && expireTime <= System.currentTimeMillis();
	}
	/**
	 * 账号是否激活
	 */
	public boolean isActive(){
		return status !=0;
	}

}
