/*
 * Carries a direct gift broadcast under package type 345. It holds the user, room, sender,
 * receiver and session ids, both nicknames, both capacity infos, the gift id, a 32-bit count, a
 * time and a message. The order matches RlsSvrPckPkgPresentBC except that this class has no price
 * field and uses a narrower count.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckPresentBC extends PackageModel {

	public long userId;
    public long roomId;
    public long senderId;
    public long receiverId;
    public UserNick sender = new UserNick();
    public UserNick receiver = new UserNick();
    public UserCapacityInfo senderInfo = new UserCapacityInfo();
    public UserCapacityInfo receiverInfo = new UserCapacityInfo();
    /**
     * sessionId is declared after the nested models but travels right after receiverId, so the
     * wire order comes from onPack and onUnPack, not from the declarations.
     */
    public long sessionId;
    public long giftId;
    public int count;
    public long time;
    public String message;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 345;
	}

	@Override
	protected void onUnPack() {
        this.userId = this.getInt64();
        this.roomId = this.getInt64();
        this.senderId = this.getInt64();
        this.receiverId = this.getInt64();
        this.sessionId = this.getInt64();
        this.getObjectModel(0, this.sender);
        this.getObjectModel(0, this.receiver);
        this.getObjectModel(0, this.senderInfo);
        this.getObjectModel(0, this.receiverInfo);
        this.giftId = this.getInt64();
        // The count is 32-bit here but 64-bit in the package gift broadcast, so the two layouts
        // are not interchangeable.
        this.count = this.getInt32();
        this.time = this.getInt64();
        this.message = this.getStringFromLength(0);
	}

	@Override
	protected void onPack() {
        this.putInt64(this.userId);
        this.putInt64(this.roomId);
        this.putInt64(this.senderId);
        this.putInt64(this.receiverId);
        this.putInt64(this.sessionId);
        this.putObjectModel(this.sender, 0);
        this.putObjectModel(this.receiver, 0);
        this.putObjectModel(this.senderInfo, 0);
        this.putObjectModel(this.receiverInfo, 0);
        this.putInt64(this.giftId);
        this.putInt32(this.count);
        this.putInt64(this.time);
        this.putStringAndLength(this.message, 0);
	}

}
