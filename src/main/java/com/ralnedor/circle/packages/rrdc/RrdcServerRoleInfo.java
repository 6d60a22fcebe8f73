/*
 * Carries a server role's id and name, packed as an unsigned 16-bit id followed by the name
 * string.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.ObjectBinary;

public class RrdcServerRoleInfo extends ObjectBinary{
	public int roleId;
	public String roleName;

	@Override
	protected void onUnPack() {
		roleId = getUInt16();
		roleName = getStringFromLength(0);
	}

	@Override
	protected void onPack() {
		// Writes fields in the same order onUnPack reads them; reordering either breaks decoding.
		putUInt16(roleId);
		putStringAndLength(roleName, 0);
	}

}
