/*
 * Result reply read after the Rrdc head: two 64-bit ids, a 32-bit type, two 16-bit counts and
 * three 64-bit amounts.
 */
package com.ralnedor.circle.packages.rrdc;

public class RrdcSvrPckResult extends RrdcServerPackageHead {
	public long settleId;
	public long roundId;
	public int settleType;
	public short winCount;
	public short loseCount;
	public long winAmount;
	public long loseAmount;
	public long finalBalance;
	
	@Override
	protected void onUnPack() {
		super.onUnPack();
		settleId = getInt64();
		roundId = getInt64();
		settleType = getInt32();
		// Both counts are signed 16-bit, so a wire value above 32767 comes back negative.
		winCount = getInt16();
		loseCount = getInt16();
		winAmount = getInt64();
		loseAmount = getInt64();
		finalBalance = getInt64();
	}

	@Override
	public int getPackageType() {
		return 0x66;
	}
}
