/*
 * Parses and builds a user interaction response under package type 352. It holds a 16-bit type, a
 * 32-bit result, and the user and target ids, in the same order both ways.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckUserInteractionRS extends PackageModel {

	public short type;
	public int result;
    public long userId;
    public long targetId;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 352;
	}

	@Override
	protected void onUnPack() {
		// The type is 16-bit here, while the goods and present responses on this server type use
		// one unsigned byte.
		this.type = this.getInt16();
		this.result = this.getInt32();
        this.userId = this.getInt64();
        this.targetId = this.getInt64();
	}

	@Override
	protected void onPack() {
        this.putInt16(this.type);
        this.putInt32(this.result);
        this.putInt64(this.userId);
        this.putInt64(this.targetId);
	}

}
