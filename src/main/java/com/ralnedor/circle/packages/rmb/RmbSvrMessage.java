/*
 * Message package built on the Rmb head. After the head's flag and sequence come five 64-bit
 * values, two 32-bit values and a text, in the same order when packing and unpacking.
 */
package com.ralnedor.circle.packages.rmb;

public class RmbSvrMessage extends RmbServerPackHead {
	public long senderId;
	public long receiverId;
	public long groupId;
	public long timestamp;
	public long serialNumber;
	public int resultCode;
	public int payloadFlags;
	public String payloadText;
	
	@Override
	public int getServerType() {
		return 0x44b;
	}

	@Override
	public int getPackageType() {
		return 0x69;
	}
	
	@Override
	protected void onUnPack() {
		// The head must be read first, because the body fields start where the head ends.
		super.onUnPack();
		senderId = getInt64();
		receiverId = getInt64();
		groupId = getInt64();
		timestamp = getInt64();
		serialNumber = getInt64();
		resultCode = getInt32();
		payloadFlags = getInt32();
		// Uses the same argument 3 as putStringAndLength in onPack; changing only one side would
		// misread the text.
		payloadText = getStringFromLength(3);
	}

	@Override
	protected void onPack() {
		super.onPack();
		putInt64(senderId);
		putInt64(receiverId);
		putInt64(groupId);
		putInt64(timestamp);
		putInt64(serialNumber);
		putInt32(resultCode);
		putInt32(payloadFlags);
		putStringAndLength(payloadText, 3);
	}
}
