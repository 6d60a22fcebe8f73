/*
 * Account list packet for the trading server: the inherited header, then a time range, a query
 * type and a count-prefixed array of account records. Packing and unpacking both handle the header
 * first, then the same fields in the same order.
 */
package com.ralnedor.circle.packages.trade;

/**
 * 账号信息列表
 */
public class TradeSvrPckAccountInfoList extends TradeSvrAccountPackHead {
	/**
	 * 起始时间
	 */
	public long beginTime;
	/**
	 * 结束时间
	 */
	public long endTime;
	/**
	 * 查询类型
	 */
	public int queryType;
	/**
	 * 账户信息
	 */
	public TradeSvrAccountInfo[] accounts;
	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.beginTime = getInt64();
		this.endTime = getInt64();
		this.queryType = getInt32();
		// The count is one unsigned byte, so at most 255 entries can be described; a count of zero
		// allocates no array.
		short size = getUByte();
		if(size > 0){
			this.accounts = new TradeSvrAccountInfo[size];
			for(int i =0 ; i < size  ; ++i){
				this.accounts[i] = new TradeSvrAccountInfo();
				getObjectModel(0, this.accounts[i]);
			}
		}
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(this.beginTime);
		putInt64(this.endTime);
		putInt32(this.queryType);
		// A null array is sent as count zero, so the reader sees an empty list.
		if(this.accounts == null){
			putUByte(((short)0));
		}else{
			putUByte(((short)this.accounts.length));
			for(TradeSvrAccountInfo info : accounts){
				putObjectModel(info, 0);
			}
		}
		
	}

	@Override
	public int getServerType() {
		return super.getServerType();
	}

	@Override
	public int getPackageType() {
		return 70;
	}
	
}
