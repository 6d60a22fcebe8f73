/*
 * Builds and parses a direct gift request under server type 1301 with package type 341. It holds
 * the user id, an unsigned-byte type, the room id, a count, the receiver nickname, the gift id,
 * the session id and a time. Both directions use this order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckPresentRQ extends PackageModel {

	public long userId;
	public short type;
    public long roomId;
    public int count;
    public UserNick receiver = new UserNick();
    public long giftId;
    public long sessionId;
    public long time;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 341;
	}

	@Override
	protected void onUnPack() {
        this.userId = this.getInt64();
        // The type takes a single unsigned byte here, not the 16 bits used in the chat and notify
        // packages.
        this.type = this.getUByte();
        this.roomId = this.getInt64();
        this.count = this.getInt32();
        // Only the receiver nickname is sent; the sender is identified by userId alone.
        this.getObjectModel(0, this.receiver);
        this.giftId = this.getInt64();
        this.sessionId = this.getInt64();
        this.time = this.getInt64();
	}

	@Override
	protected void onPack() {
        this.putInt64(this.userId);
        this.putUByte(this.type);
        this.putInt64(this.roomId);
        this.putInt32(this.count);
        this.putObjectModel(this.receiver, 0);
        this.putInt64(this.giftId);
        this.putInt64(this.sessionId);
        this.putInt64(this.time);
	}

}
