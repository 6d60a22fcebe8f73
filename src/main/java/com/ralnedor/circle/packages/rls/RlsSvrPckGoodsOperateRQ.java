/*
 * Builds a goods operation request under server type 1301 with package type 349. It writes the
 * user id, goods id, price, count, room id and session id in that order. The request is never
 * parsed here.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.PackageModel;

public class RlsSvrPckGoodsOperateRQ extends PackageModel {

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
		return 349;
	}

	@Override
	protected void onUnPack() {
	}

	@Override
	protected void onPack() {
        this.putInt64(this.userId);
        this.putInt64(this.goodsId);
        // The price goes on the wire as a double, not as an integer like the gift prices in the
        // broadcasts.
        this.putDouble(this.price);
        this.putInt32(this.count);
        this.putInt64(this.roomId);
        this.putInt64(this.sessionId);
	}

}
