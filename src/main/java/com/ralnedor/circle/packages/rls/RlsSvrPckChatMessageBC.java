/*
 * Carries a chat message broadcast under server type 1302 and package type 323. It starts with a
 * type, the from and to ids, a session id, a sequence number and a time. These are followed by
 * five nested models: the capacity info for each side, the nickname for each side and the text
 * message. Reads and writes use the same field order, and the nested models are filled in place
 * rather than replaced.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckChatMessageBC extends PackageModel {

	public short type;
    public long fromId;
    public long toId;
    public long sessionId;
    public long seq;
    public long time;
    public UserCapacityInfo sender = new UserCapacityInfo();
    public UserCapacityInfo receiver = new UserCapacityInfo();
    public UserNick senderNick = new UserNick();
    public UserNick receiverNick = new UserNick();
    public RlsSvrTextMsg textMessage = new RlsSvrTextMsg();
    
    

	/**
	 * The same server type is used by the chat request (321) and the chat response (322), so the
	 * three are told apart by package type.
	 */
	@Override
	public int getServerType() {
		return 1302;
	}
	
	@Override
	public int getPackageType() {
		return 323;
	}

	@Override
	protected void onUnPack() {
        this.type = this.getInt16();
        this.fromId = this.getInt64();
        this.toId = this.getInt64();
        this.sessionId = this.getInt64();
        this.seq = this.getInt64();
        this.time = this.getInt64();
        // Unlike the request and the response, the broadcast carries capacity info for both users
        // ahead of their nicknames; this order is part of the wire layout.
        this.getObjectModel(0, this.sender);
        this.getObjectModel(0, this.receiver);
        this.getObjectModel(0, this.senderNick);
        this.getObjectModel(0, this.receiverNick);
        // The text message comes last, so its own trailing length-prefixed strings end the
        // package.
        this.getObjectModel(0, this.textMessage);
	}

	@Override
	protected void onPack() {
        this.putInt16(this.type);
        this.putInt64(this.fromId);
        this.putInt64(this.toId);
        this.putInt64(this.sessionId);
        this.putInt64(this.seq);
        this.putInt64(this.time);
        this.putObjectModel(sender, 0);
        this.putObjectModel(receiver, 0);
        this.putObjectModel(senderNick, 0);
        this.putObjectModel(receiverNick, 0);
        this.putObjectModel(textMessage, 0);
	}

}
