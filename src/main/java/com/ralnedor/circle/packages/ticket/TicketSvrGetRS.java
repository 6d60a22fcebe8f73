/*
 * Single ticket reply whose whole body is one TicketInfo record, read into the ticket created with
 * this object.
 */
package com.ralnedor.circle.packages.ticket;

import com.ralnedor.tcp.PackageModel;

public class TicketSvrGetRS extends PackageModel {
	public TicketInfo ticket = new TicketInfo();
	
	@Override
	public int getServerType() {
		return 0x5dd;
	}

	@Override
	public int getPackageType() {
		return 0x67;
	}

	@Override
	protected void onUnPack() {
		getObjectModel(0, ticket);
	}

	@Override
	protected void onPack() {
		
	}

}
