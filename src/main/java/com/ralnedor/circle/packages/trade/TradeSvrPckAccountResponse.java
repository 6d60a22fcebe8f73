/*
 * Reply to the funds query with package type 61. After the inherited header it decodes a query
 * code, a status, paging values, a total count, an amount and an expiry time.
 */
package com.ralnedor.circle.packages.trade;

/**
 * 查询账号资金返回
 */
public class TradeSvrPckAccountResponse extends TradeSvrAccountPackHead {
	/**
	 * 查询编号
	 */
	public long queryCode;
	/**
	 * 状态码
	 */
	public int status;
	/**
	 * 当前页显示条数
	 */
	public short pageSize;
	/**
	 * 当前页码
	 */
	public short pageNo;
	/**
	 * 查询全部条数
	 */
	public long total;
	/**
	 * 查询资金总额 
	 */
	public long amount;
	/**
	 * 账号过期时间
	 */
	public long expireTime;
	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.queryCode = getInt64();
		this.status = getInt32();
		// Page size and page number are signed 16-bit values and are read in that order, before
		// the 64-bit totals.
		this.pageSize = getInt16();
		this.pageNo = getInt16();
		this.total = getInt64();
		this.amount = getInt64();
		this.expireTime = getInt64();
	}

	@Override
	protected void onPack() {
		super.onPack();
	}

	@Override
	public int getServerType() {
		return super.getServerType();
	}

	@Override
	public int getPackageType() {
		return 61;
	}
	
}
