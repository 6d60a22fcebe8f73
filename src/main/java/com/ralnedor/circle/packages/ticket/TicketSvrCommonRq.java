/*
 * Ticket request under server type 0x5dd: a 32-bit action type, then six 64-bit values. Only
 * packing is defined; onUnPack reads nothing.
 */
package com.ralnedor.circle.packages.ticket;

import com.ralnedor.tcp.PackageModel;

public class TicketSvrCommonRq extends PackageModel {
	public int actionType;
	public long userId;
	public long ticketId;
	public long beginTime;
	public long endTime;
	public long amount;
	public long extraValue;
	
	@Override
	public int getServerType() {
		return 0x5dd;
	}

	@Override
	public int getPackageType() {
		return 0x65;
	}

	@Override
	protected void onUnPack() {
		
	}

	@Override
	protected void onPack() {
		// Write order must match what the server reads: the action type first, then the ids, times
		// and amounts.
		putInt32(actionType);
		putInt64(userId);
		putInt64(ticketId);
		putInt64(beginTime);
		putInt64(endTime);
		putInt64(amount);
		putInt64(extraValue);
	}

}
