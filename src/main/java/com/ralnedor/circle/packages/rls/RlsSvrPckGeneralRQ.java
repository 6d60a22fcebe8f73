/*
 * Builds a general request for server type 1303 with package type 301, used only for sending. It
 * writes the user id, the type, the room and session ids, a time, the sender and receiver
 * nicknames, and an optional extra object. onUnPack reads nothing, so this class cannot parse
 * incoming bytes.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.ObjectBinary;
import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckGeneralRQ extends PackageModel {

	public long userId;
	public short type;
    public long roomId;
    public long sessionId;
    public long time;
    public UserNick sender = new UserNick();
    public UserNick receiver = new UserNick();
    public ObjectBinary extra;
    
    

    /**
     * The type is fixed at construction; the other fields are public and set by the caller before
     * packing.
     */
    public RlsSvrPckGeneralRQ(short aType) {
    	type = aType;
	}
    
	@Override
	public int getServerType() {
		return 1303;
	}

	@Override
	public int getPackageType() {
		return 301;
	}

	@Override
	protected void onUnPack() {
	}

	@Override
	protected void onPack() {
        this.putInt64(this.userId);
        this.putInt16(this.type);
        this.putInt64(this.roomId);
        this.putInt64(this.sessionId);
        this.putInt64(this.time);
        this.putObjectModel(sender, 0);
        this.putObjectModel(receiver, 0);
        // extra payload is written as a 16-bit length followed by its packed bytes
        if (this.extra == null) {
			// A null extra writes a zero length and no bytes, so a reader sees an empty payload.
			this.putUInt16(0);
		} else {
	        // The payload is packed once and the same array is used for both the length and the
	        // bytes. For a 12-byte extra the output is length 12 followed by those 12 bytes.
	        byte[] bytes = extra.pack();
	        this.putUInt16(bytes.length);	        
	        this.putBytes(bytes, 0);
		}
	}

}
