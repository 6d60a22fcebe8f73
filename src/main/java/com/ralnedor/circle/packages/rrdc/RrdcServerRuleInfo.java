/*
 * One room rule entry: an unsigned 16-bit type, two 32-bit values, then the enabled byte.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.ObjectBinary;

public class RrdcServerRuleInfo extends ObjectBinary {
	public byte ruleEnabled;
	public int ruleType;
	public int ruleValue;
	public int ruleLimit;
	@Override
	protected void onUnPack() {
		ruleType = getUInt16();
		ruleValue = getInt32();
		ruleLimit = getInt32();
		// The enabled byte comes last on the wire even though its field is declared first; onPack
		// keeps the same order.
		ruleEnabled = getByte();
	}

	@Override
	protected void onPack() {
		putUInt16(ruleType);
		putInt32(ruleValue);
		putInt32(ruleLimit);
		putByte(ruleEnabled);
	}

}
