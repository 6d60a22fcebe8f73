/*
 * Parses the general response for server type 1303 with package type 302, and is only read, never
 * sent. Fields arrive as the user id, a result, the type, the room and session ids, a time, and
 * then the sender and receiver nicknames.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckGeneralRS extends PackageModel {

	public long userId;
	public int result;
	public short type;
    public long roomId;
    public long sessionId;
    public long time;
    public UserNick sender = new UserNick();
    public UserNick receiver = new UserNick();
    
    

	@Override
	public int getServerType() {
		return 1303;
	}
	
	@Override
	public int getPackageType() {
		return 302;
	}

	@Override
	protected void onUnPack() {
        // The layout matches the request's header with a 32-bit result inserted after userId. The
        // extra payload is not read back.
        this.userId = this.getInt64();
        this.result = this.getInt32();
        this.type = this.getInt16();
        this.roomId = this.getInt64();
        this.sessionId = this.getInt64();
        this.time = this.getInt64();
        this.getObjectModel(0, this.sender);
        this.getObjectModel(0, this.receiver);
	}

	/**
	 * Packing writes nothing, so an instance packed for sending yields an empty body.
	 */
	@Override
	protected void onPack() {
	}
}
