/*
 * One rule entry between two roles: two unsigned 16-bit role ids, a 32-bit rule id and a one-byte
 * flag, packed and unpacked in the same order.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.ObjectBinary;

public class RrdcServerRoleRoleRuleInfo extends ObjectBinary {
	public int sourceRoleId;
	public int targetRoleId;
	public int ruleId;
	public byte ruleFlag;
	@Override
	protected void onUnPack() {
		sourceRoleId = getUInt16();
		targetRoleId = getUInt16();
		ruleId = getInt32();
		ruleFlag = getByte();
	}

	@Override
	protected void onPack() {
		putUInt16(sourceRoleId);
		putUInt16(targetRoleId);
		putInt32(ruleId);
		putByte(ruleFlag);
	}

}
