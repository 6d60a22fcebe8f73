/*
 * Parses the goods operation response under package type 350. The layout is a one-byte type and a
 * 32-bit result, followed by the same six fields, in the same order, that the request writes.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckGoodsOperateRS extends PackageModel {

	public short type;
	public int result;
    public long userId;
    public long goodsId;
    public double price;
    public int count;
    public long roomId;
    public long sessionId;
    
    

	@Override
	public int getServerType() {
		return 1301;
	}
	
	@Override
	public int getPackageType() {
		return 350;
	}

	@Override
	protected void onUnPack() {
		// The type is an unsigned byte widened to a short. It leads the response even though the
		// request carries no type.
		this.type = this.getUByte();
		this.result = this.getInt32();
        this.userId = this.getInt64();
        this.goodsId = this.getInt64();
        this.price = this.getDouble();
        this.count = this.getInt32();
        this.roomId = this.getInt64();
        this.sessionId = this.getInt64();
	}

	/**
	 * Only the read side is implemented; packing writes nothing.
	 */
	@Override
	protected void onPack() {
	}

}
