/*
 * Describes one blacklist entry as a nested binary object: a flag, a user id, a signature, a room
 * id, an expiry time and a reason. The entry packs and unpacks its fields in the same order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.ObjectBinary;

public class RlsSvrPckBlackUserInfo extends ObjectBinary {

	public short flag;
	public int userId;
	public byte[] signature;
	public long roomId;
	public long expireTime;
	public String reason;
	
	@Override
	protected void onUnPack() {
        // The flag travels as an unsigned byte widened into a short, so a wire value such as 200
        // stays 200 rather than turning negative.
        this.flag = this.getUByte();
        this.userId = this.getInt32();
        // The signature takes a fixed 32 bytes in both directions, so roomId always starts 32
        // bytes after userId.
        this.signature = this.getBytes(32, 0);
        this.roomId = this.getInt64();
        this.expireTime = this.getInt64();
        this.reason = this.getStringFromLength(3);
	}

	@Override
	protected void onPack() {
        this.putUByte(this.flag);
        this.putInt32(this.userId);
        this.putBytes(this.signature,32);
        this.putInt64(this.roomId);
        this.putInt64(this.expireTime);
        this.putStringAndLength(this.reason, 3);
	}
	

}
