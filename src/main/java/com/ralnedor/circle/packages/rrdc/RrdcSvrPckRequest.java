/*
 * Outgoing request: the Rrdc head, then player and table ids, a 32-bit bet type and two 64-bit
 * amounts. Only packing is extended; unpacking reads just the head.
 */
package com.ralnedor.circle.packages.rrdc;

public class RrdcSvrPckRequest extends RrdcServerPackageHead {
	public long playerId;
	public long tableId;
	public int betType;
	public long betAmount;
	public long balance;
	
	@Override
	protected void onPack() {
		super.onPack();
		putInt64(playerId);
		putInt64(tableId);
		putInt32(betType);
		putInt64(betAmount);
		putInt64(balance);
	}
	@Override
	public int getPackageType() {
		return 0x65;
	}
}
