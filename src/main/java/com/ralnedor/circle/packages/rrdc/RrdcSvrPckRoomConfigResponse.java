/*
 * Room config reply: after the head and three 64-bit values come a page index, a count and that
 * many config entries, read one after another.
 */
package com.ralnedor.circle.packages.rrdc;

public class RrdcSvrPckRoomConfigResponse extends RrdcServerPackageHead {
	public long roomId;
	public long ownerId;
	public long createTime;
	public int pageIndex;
	public int configCount;
	public RrdcServerRoomConfigInfo[] roomConfigs;
	@Override
	protected void onUnPack() {
		super.onUnPack();
		roomId = getInt64();
		ownerId = getInt64();
		createTime = getInt64();
		pageIndex = getUInt16();
		configCount = getUInt16();
		// A count of zero leaves roomConfigs null, not an empty array, so users must check for
		// null.
		if (configCount != 0) {
			roomConfigs = new RrdcServerRoomConfigInfo[configCount];
			for (int i = 0; i < configCount; i++) {
				roomConfigs[i] = new RrdcServerRoomConfigInfo();
				// Each entry reads its type and, only for types 15 and 16, a text, so entry
				// lengths vary.
				getObjectModel(0, roomConfigs[i]);
			}
		}
	}
	@Override
	public int getPackageType() {
		return 0x83;
	}
	
}
