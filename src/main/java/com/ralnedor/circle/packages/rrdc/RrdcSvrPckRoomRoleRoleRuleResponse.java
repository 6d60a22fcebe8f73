/*
 * Role-to-role rule reply: head, room and owner ids, a page index and an unsigned 16-bit count,
 * then that many rule entries added to roleRoleRules.
 */
package com.ralnedor.circle.packages.rrdc;

import java.util.LinkedList;

public class RrdcSvrPckRoomRoleRoleRuleResponse extends RrdcServerPackageHead {
	public long roomId;
	public long ownerId;
	public int pageIndex;
	public int ruleCount;
	public LinkedList<RrdcServerRoleRoleRuleInfo> roleRoleRules = new LinkedList<>();
	
	@Override
	protected void onUnPack() {
		super.onUnPack();
		roomId = getInt64();
		ownerId = getInt64();
		pageIndex = getUInt16();
		ruleCount = getUInt16();
		
		// Entries are read in wire order and appended, so the list order matches the reply; zero
		// leaves the list empty.
		for (int i = 0; i < ruleCount; i++) {
			RrdcServerRoleRoleRuleInfo rule = new RrdcServerRoleRoleRuleInfo();
			getObjectModel(0, rule);
			roleRoleRules.add(rule);
		}
	}

	@Override
	public int getPackageType() {
		return 0xD5;
	}


}
