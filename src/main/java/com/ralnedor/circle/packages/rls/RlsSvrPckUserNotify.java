/*
 * Carries a user notification under server type 1303 with package type 327. It holds a 16-bit type
 * and the user, room and session ids. The capacity info comes next, then the start and end times,
 * then the user nickname and a message. Reads and writes share this order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckUserNotify extends PackageModel {

	public short type;
    public long userId;
    public long roomId;
    public long sessionId;
    public long time;
    public long endTime;
    public UserCapacityInfo userInfo = new UserCapacityInfo();
    public UserNick user= new UserNick();
    public String message;
    
    

	@Override
	public int getServerType() {
		return 1303;
	}
	
	@Override
	public int getPackageType() {
		return 327;
	}

	@Override
	protected void onUnPack() {
        this.type = this.getInt16();
        this.userId = this.getInt64();
        this.roomId = this.getInt64();
        this.sessionId = this.getInt64();
        // The capacity info sits before the times while the nickname comes after them, so the two
        // nested models are separated by 16 bytes of time fields.
        this.getObjectModel(0, this.userInfo);
        this.time = this.getInt64();
        this.endTime = this.getInt64();
        this.getObjectModel(0, this.user);
        // The message is last and uses length mode 0.
        this.message = this.getStringFromLength(0);
	}

	@Override
	protected void onPack() {
        this.putInt16(this.type);
        this.putInt64(this.userId);
        this.putInt64(this.roomId);
        this.putInt64(this.sessionId);
        this.putObjectModel(this.userInfo, 0);        
        this.putInt64(this.time);
        this.putInt64(this.endTime);
        this.putObjectModel(this.user, 0);
        this.putStringAndLength(this.message, 0);
	}

}
