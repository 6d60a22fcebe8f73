/*
 * Parses and builds the package gift response under package type 344. It holds an unsigned-byte
 * type and a 32-bit result, then the user, room and session ids. A 32-bit count follows, then both
 * nicknames, the gift id, a message, and the start and end times. Both directions share this
 * order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckPkgPresentRS extends PackageModel {

	public short type;
	public int result;
    public long userId;
    public long roomId;
    public long sessionId;
    public int count;
    public UserNick sender = new UserNick();
    public UserNick receiver = new UserNick();
    public long giftId;
    public String message;
    public long time;
    public long endTime;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 344;
	}

	@Override
	protected void onUnPack() {
		// The type is an unsigned byte stored in a short, so values from 0 to 255 read back
		// unchanged.
		this.type = this.getUByte();
		this.result = this.getInt32();
        this.userId = this.getInt64();
        this.roomId = this.getInt64();
        this.sessionId = this.getInt64();
        this.count = this.getInt32();
        // Nicknames sit between count and giftId, unlike RlsSvrPckPresentRS, which has no nickname
        // fields at all.
        this.getObjectModel(0, this.sender);        
        this.getObjectModel(0, this.receiver);        
        this.giftId = this.getInt64();
        // The message is read before the two times, so its length prefix must be correct or both
        // times read the wrong bytes.
        this.message = this.getStringFromLength(0);
        this.time = this.getInt64();
        this.endTime = this.getInt64();
	}

	@Override
	protected void onPack() {
        this.putUByte(this.type);
        this.putInt32(this.result);
        this.putInt64(this.userId);
        this.putInt64(this.roomId);
        this.putInt64(this.sessionId);
        this.putInt32(this.count);
        this.putObjectModel(this.sender, 0);        
        this.putObjectModel(this.receiver, 0);        
        this.putInt64(this.giftId);
        this.putStringAndLength(this.message, 0);
        this.putInt64(this.time);
        this.putInt64(this.endTime);
	}

}
