/*
 * One module entry inside the module list reply: a 32-bit id followed by a name, read and written
 * in the same order.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.ObjectBinary;

public class RrdcServerModuleInfo extends ObjectBinary {
	public int moduleId;
	public String moduleName;
	@Override
	protected void onUnPack() {
		moduleId = getInt32();
		moduleName = getStringFromLength(0);
	}

	@Override
	protected void onPack() {
		putInt32(moduleId);
		putStringAndLength(moduleName, 0);
	}
	
	
}
