/*
 * Room rule reply: head, room and owner ids, a page index and an unsigned 16-bit count, then that
 * many rule entries added to rules.
 */
package com.ralnedor.circle.packages.rrdc;

import java.util.LinkedList;

public class RrdcSvrPckRoomRuleResponse extends RrdcServerPackageHead {
	public long roomId;
	public long ownerId;
	public int pageIndex;
	public int ruleCount;
	public LinkedList<RrdcServerRuleInfo> rules = new LinkedList<>();
	@Override
	protected void onUnPack() {
		super.onUnPack();
		roomId = getInt64();
		ownerId = getInt64();
		pageIndex = getUInt16();
		ruleCount = getUInt16();
		
		// Each entry consumes its fields in turn from the shared buffer; zero entries leave rules
		// empty.
		for (int i = 0; i < ruleCount; i++) {
			RrdcServerRuleInfo roleInfo = new RrdcServerRuleInfo();
			getObjectModel(0, roleInfo);
			rules.add(roleInfo);
		}
	}
	@Override
	public int getPackageType() {
		return 0xD4;
	}
}
