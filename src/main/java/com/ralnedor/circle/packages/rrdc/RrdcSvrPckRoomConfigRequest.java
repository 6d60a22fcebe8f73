/*
 * Asks for room config entries: head, room id, then an unsigned 16-bit count and the ids.
 */
package com.ralnedor.circle.packages.rrdc;

public class RrdcSvrPckRoomConfigRequest extends RrdcServerPackageHead {
	public long roomId;
	public int[] configIds;
	
	@Override
	protected void onPack() {
		super.onPack();
		putInt64(roomId);
		// When configIds is null, neither the count nor the ids are written, so the body ends
		// after roomId.
		if (configIds != null) {
			putUInt16(configIds.length);
			putArray(configIds, 0);
		}
	}

	@Override
	public int getPackageType() {
		return 0x82;
	}
}
