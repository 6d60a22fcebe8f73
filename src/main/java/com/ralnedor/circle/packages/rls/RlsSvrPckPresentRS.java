/*
 * Parses and builds the direct gift response under package type 342. It holds an unsigned-byte
 * type, a result and the user id. Next come an unsigned-byte status, the room id, a count and the
 * session id. A message, a time and an end time close the package. Unlike the package gift
 * response, it carries no nicknames or gift id.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckPresentRS extends PackageModel {

	public short type;
	public int result;
    public long userId;
    public short status;
    public long roomId;
    public int count;
    public long sessionId;
    public String message;
    public long time;
    public long endTime;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 342;
	}

	@Override
	protected void onUnPack() {
		this.type = this.getUByte();
		this.result = this.getInt32();
        this.userId = this.getInt64();
        // The status is a single unsigned byte placed between userId and roomId, so it shifts
        // every later field by one byte.
        this.status = this.getUByte();
        this.roomId = this.getInt64();
        this.count = this.getInt32();
        this.sessionId = this.getInt64();
        // The message precedes the two times, so a wrong length prefix misplaces both of them.
        this.message = this.getStringFromLength(0);
        this.time = this.getInt64();
        this.endTime = this.getInt64();
	}

	@Override
	protected void onPack() {
        this.putUByte(this.type);
        this.putInt32(this.result);
        this.putInt64(this.userId);
        this.putUByte(this.status);
        this.putInt64(this.roomId);
        this.putInt32(this.count);
        this.putInt64(this.sessionId);
        this.putStringAndLength(this.message, 0);
        this.putInt64(this.time);
        this.putInt64(this.endTime);
	}

}
