/*
 * Account funds query for the trading server with package type 60: the inherited header, then
 * currency type, a 32-bit query type and a begin and end time. onPack and onUnPack both keep the
 * header first, so the two directions stay symmetric.
 */
package com.ralnedor.circle.packages.trade;

/**
 * 获取账户资金请求
 */
public class TradeSvrPckAccountRequest extends TradeSvrAccountPackHead{
	/**
	 * 币种类型
	 */
	public long currencyType;
	/**
	 * 查询类型
	 */
	public int orderType;
	/**
	 * 查询开始时间
	 */
	public long beginTime;
	/**
	 * 查询结束时间
	 */
	public long endTime;

	@Override
	public int getServerType() {
		return 1104;
	}

	@Override
	public int getPackageType() {
		return 60;
	}

	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.currencyType = getInt64();
		this.orderType = getInt32();
		this.beginTime = getInt64();
		this.endTime = getInt64();
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.currencyType);
		putInt32(this.orderType);
		putInt64(this.beginTime);
		putInt64(this.endTime);
	}

	

}
