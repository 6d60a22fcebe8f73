/*
 * Parses a mic management response under server type 1304 with package type 334. It reads the user
 * id, a result, a type, a signed flag byte, an unsigned status byte, the mic id, and then two
 * length-prefixed strings.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckMicManageResponse extends PackageModel {

	public long userId;
	public int result;
	public short type;
    public byte flag;
    public short status;
    public long micId;
    public String name;
    public String message;
    
    

	@Override
	public int getServerType() {
		return 1304;
	}
	
	@Override
	public int getPackageType() {
		return 334;
	}

	@Override
	protected void onUnPack() {
        this.userId = this.getInt64();
        this.result = this.getInt32();
        this.type = this.getInt16();
        // The flag stays a signed byte while the status is widened from an unsigned byte, so a raw
        // 0xC8 becomes -56 in the flag but 200 in the status.
        this.flag = this.getByte();
        this.status = this.getUByte();
        this.micId = this.getInt64();
        this.name = this.getStringFromLength(0);
        // The message is read after the name, both with length mode 0, so the name must be fully
        // consumed first.
        this.message = this.getStringFromLength(0);
	}

	@Override
	protected void onPack() {
		// response-only package: packing is reported as an error
		this.setLastErrorStatus(8);
	}

}
