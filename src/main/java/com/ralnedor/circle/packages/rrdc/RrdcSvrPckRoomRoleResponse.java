/*
 * Room role reply: head, room and owner ids, a page index and an unsigned 16-bit count, then that
 * many role entries added to roles.
 */
package com.ralnedor.circle.packages.rrdc;

import java.util.LinkedList;

public class RrdcSvrPckRoomRoleResponse extends RrdcServerPackageHead{
	public long roomId;
	public long ownerId;
	public int pageIndex;
	public int roleCount;
	public LinkedList<RrdcServerRoleInfo> roles = new LinkedList<>();
	@Override
	protected void onUnPack() {
		super.onUnPack();
		roomId = getInt64();
		ownerId = getInt64();
		pageIndex = getUInt16();
		roleCount = getUInt16();
		
		// The count is unsigned 16-bit, so at most 65535 entries are read; zero reads none and
		// roles stays empty.
		for (int i = 0; i < roleCount; i++) {
			RrdcServerRoleInfo roleInfo = new RrdcServerRoleInfo();
			getObjectModel(0, roleInfo);
			roles.add(roleInfo);
		}
	}
	@Override
	public int getPackageType() {
		return 0xD3;
	}
	

}
