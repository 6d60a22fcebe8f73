/*
 * Parses and builds the chat response under package type 322. It has the request's layout with a
 * 32-bit result prepended: result, type, from and to ids, both nicknames and the text message.
 * Both directions use this order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckChatMessageRS extends PackageModel {

	public int result;
	public short type;
    public long fromId;
    public long toId;
    public UserNick senderNick= new UserNick();
    public UserNick receiverNick= new UserNick();
    public RlsSvrTextMsg textMessage= new RlsSvrTextMsg();
    
    

	@Override
	public int getServerType() {
		return 1302;
	}

	@Override
	public int getPackageType() {
		return 322;
	}

	@Override
	protected void onUnPack() {
        // The result is the first four bytes, so every later field sits four bytes further on than
        // in the request.
        this.result = this.getInt32();
        this.type = this.getInt16();
        this.fromId = this.getInt64();
        this.toId = this.getInt64();
        this.getObjectModel(0, this.senderNick);
        this.getObjectModel(0, this.receiverNick);
        this.getObjectModel(0, this.textMessage);
	}

	@Override
	protected void onPack() {
        this.putInt32(this.result);
        this.putInt16(this.type);
        this.putInt64(this.fromId);
        this.putInt64(this.toId);
        this.putObjectModel(this.senderNick, 0);
        this.putObjectModel(this.receiverNick, 0);
        this.putObjectModel(this.textMessage, 0);
	}

}
