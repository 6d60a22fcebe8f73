/*
 * Ticket list reply: a 64-bit user id, a 32-bit page number and a 32-bit count, then that many
 * TicketInfo records gathered into the tickets array.
 */
package com.ralnedor.circle.packages.ticket;

import java.util.ArrayList;

import com.ralnedor.tcp.PackageModel;

public class TicketSvrGetListRS extends PackageModel {
	public long userId;
	public int pageNumber;
	public TicketInfo[] tickets;
	
	@Override
	public int getServerType() {
		return 0x5dd;
	}

	@Override
	public int getPackageType() {
		return 0x68;
	}

	@Override
	protected void onUnPack() {
		userId = getInt64();
		pageNumber = getInt32();
		int count = getInt32();
		// A count of zero or less reads no records and leaves tickets null, so users must check
		// for null before using it.
		if (count > 0) {
			ArrayList<TicketInfo> list = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				TicketInfo ticket = new TicketInfo();
				getObjectModel(0, ticket);
				list.add(ticket);
			}
			tickets = list.toArray(new TicketInfo[0]);
			
		}
	}

	@Override
	protected void onPack() {
		
	}

}
