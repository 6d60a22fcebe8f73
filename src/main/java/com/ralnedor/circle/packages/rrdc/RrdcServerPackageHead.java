/*
 * Common head for the Rrdc packages: five 64-bit values and a 32-bit result code, packed and
 * unpacked in that order. Subclasses call super first, inherit server type 0xCA and override only
 * the package type.
 */
package com.ralnedor.circle.packages.rrdc;

import com.ralnedor.tcp.PackageModel;

public class RrdcServerPackageHead extends PackageModel{
	public long clientId;
	public long gameId;
	public long roomKey;
	public long accountId;
	public long transactionId;
	public int resultCode;
	@Override
	protected void onUnPack() {
		clientId = getInt64();
		gameId = getInt64();
		roomKey = getInt64();
		accountId = getInt64();
		transactionId = getInt64();
		resultCode = getInt32();
	}
	@Override
	protected void onPack() {
		putInt64(clientId);
		putInt64(gameId);
		putInt64(roomKey);
		putInt64(accountId);
		putInt64(transactionId);
		putInt32(resultCode);
	}
	@Override
	public int getServerType() {
		return 0xCA;
	}
	@Override
	public int getPackageType() {
		// Zero here; each subclass returns its own package type instead.
		return 0x00;
	}

}
