/*
 * Common ticket reply under server type 0x5dd: two 32-bit result codes, then six 64-bit times and
 * amounts. It is only read; onPack writes nothing.
 */
package com.ralnedor.circle.packages.ticket;

import com.ralnedor.tcp.PackageModel;

public class TicketSvrCommonRS extends PackageModel {
	public int resultCode;
	public int subResultCode;
	public long beginTime;
	public long endTime;
	public long lastUpdateTime;
	public long totalAmount;
	public long usedAmount;
	public long remainingAmount;
	
	@Override
	public int getServerType() {
		return 0x5dd;
	}

	@Override
	public int getPackageType() {
		return 0x66;
	}

	@Override
	protected void onUnPack() {
		// Field order here is the wire order; times and amounts are kept as raw 64-bit values with
		// no conversion.
		resultCode = getInt32();
		subResultCode = getInt32();
		beginTime = getInt64();
		endTime = getInt64();
		lastUpdateTime = getInt64();
		totalAmount = getInt64();
		usedAmount = getInt64();
		remainingAmount = getInt64();
	}

	@Override
	protected void onPack() {
		
	}

}
