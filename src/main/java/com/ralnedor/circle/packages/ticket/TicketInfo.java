/*
 * One ticket record used by the ticket replies: a 64-bit id then three 32-bit values, packed and
 * unpacked in the same order.
 */
package com.ralnedor.circle.packages.ticket;

import com.ralnedor.tcp.ObjectBinary;

public class TicketInfo extends ObjectBinary {
	public long ticketId;
	public int ticketType;
	public int ticketValue;
	public int ticketStatus;
	
	@Override
	protected void onUnPack() {
		ticketId = getInt64();
		ticketType = getInt32();
		ticketValue = getInt32();
		ticketStatus = getInt32();
	}

	@Override
	protected void onPack() {
		putInt64(ticketId);
		putInt32(ticketType);
		putInt32(ticketValue);
		putInt32(ticketStatus);
	}

}
