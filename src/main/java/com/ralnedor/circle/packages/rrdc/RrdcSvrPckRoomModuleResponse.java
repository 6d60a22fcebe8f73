/*
 * Room module reply: head, room and owner ids, a page index and an unsigned 16-bit count, then
 * that many module entries appended to modules.
 */
package com.ralnedor.circle.packages.rrdc;

import java.util.LinkedList;

public class RrdcSvrPckRoomModuleResponse extends RrdcServerPackageHead {
	public long roomId;
	public long ownerId;
	public int pageIndex;
	public int moduleCount;
	/**
	 * Created with the object and only appended to, so unpacking the same object twice keeps the
	 * earlier entries.
	 */
	public LinkedList<RrdcServerModuleInfo> modules = new LinkedList<>();
	
	@Override
	protected void onUnPack() {
		super.onUnPack();
		roomId = getInt64();
		ownerId = getInt64();
		pageIndex = getUInt16();
		moduleCount = getUInt16();
		// A count of zero reads nothing and leaves modules empty; at most 65535 entries can be
		// read.
		for (int i = 0; i < moduleCount; i++) {
			RrdcServerModuleInfo moduleInfo = new RrdcServerModuleInfo();
			getObjectModel(0, moduleInfo);
			modules.add(moduleInfo);
		}
	}

	@Override
	public int getPackageType() {
		return 0xD2;
	}
}
