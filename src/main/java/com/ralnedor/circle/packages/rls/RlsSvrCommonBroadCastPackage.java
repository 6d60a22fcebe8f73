/*
 * Holds a broadcast record that the PackageModel hooks turn to and from the binary stream. It
 * carries a type, the sender, receiver and room ids, each side's capacity info and nickname, then
 * gift id, count, price, timestamp and a message. onUnPack reads the fields in exactly the order
 * onPack writes them, so any change must be made to both methods in the same place. The class
 * fixes the package type but does not override getServerType; RlsSvrPckPresentDeerBC supplies
 * that.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public abstract class RlsSvrCommonBroadCastPackage extends PackageModel  {

	public short type;
    public long senderId;
    public long receiverId;
    public long roomId;
    public UserCapacityInfo senderInfo = new UserCapacityInfo();
    public UserCapacityInfo receiverInfo = new UserCapacityInfo();
    public UserNick senderNick = new UserNick();
    public UserNick receiverNick = new UserNick();
    public long giftId;
    public long count;
    public long price;
    public long timestamp;
    public String message;
	
	@Override
	public int getPackageType() {
		// Subclasses inherit this package type unless they override it, so RlsSvrPckPresentDeerBC
		// differs from this class only in its server type.
		return 324;
	}

	@Override
	protected void onUnPack() {
		this.type =getInt16();
		this.senderId =getInt64();
		this.receiverId =getInt64();
		this.roomId =getInt64();
		// Nested models are filled in place into the instances created at declaration, not
		// assigned, so those initializers must stay or unpacking has no target object.
		this.getObjectModel(0, this.senderInfo);
		this.getObjectModel(0, this.receiverInfo);
		this.getObjectModel(0, this.senderNick);
		this.getObjectModel(0, this.receiverNick);
		this.giftId =getInt64();
		this.count =getInt64();
		this.price =getInt64();
		this.timestamp =getInt64();
		// The message is read with the same length mode (3) that onPack writes with; the two calls
		// must keep matching arguments.
		this.message =getStringFromLength(3);
	}

	@Override
	protected void onPack() {
		putInt16(this.type);
		putInt64(this.senderId);
		putInt64(this.receiverId);
		putInt64(this.roomId);
		this.putObjectModel(this.senderInfo, 0);
		this.putObjectModel(this.receiverInfo, 0);
		this.putObjectModel(this.senderNick, 0);
		this.putObjectModel(this.receiverNick, 0);
		putInt64(this.giftId);
		putInt64(this.count);
		putInt64(this.price);
		putInt64(this.timestamp);
		putStringAndLength(this.message, 3);
	}
	

}
