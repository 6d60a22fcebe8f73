/*
 * Base for top-level messages: its two type codes form the four-byte header that pack writes,
 * unpack checks and PackageRegister uses as the key for classes.
 */
package com.ralnedor.tcp;

public abstract class PackageModel extends ObjectBinary {
	public abstract int getPackageType();
	public abstract int getServerType();
	public byte[] pack() {
		return super.pack();
	}

	public int unpack( byte[] packs) {
		return super.unpack(packs);
	}
}
