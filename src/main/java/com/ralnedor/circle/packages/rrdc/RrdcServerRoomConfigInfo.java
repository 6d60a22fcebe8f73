/*
 * One config entry in the room config reply; how much is read depends on the type read first.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.ObjectBinary;

public class RrdcServerRoomConfigInfo extends ObjectBinary {
	public int configType;
	public String configValue;
	
	@Override
	protected void onUnPack() {
		configType = getInt32();
		// Only types 15 and 16 carry a text; for any other type nothing follows, and configValue
		// stays null on a new entry.
		switch (configType) {
		case 15:
		case 16:
			configValue = getStringFromLength(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPack() {
	}
	
}
