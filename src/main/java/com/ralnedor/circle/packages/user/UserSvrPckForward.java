/*
 * Wraps another package for forwarding: the header, route id, channel id and inner package type,
 * then the inner package's bytes behind an unsigned 16-bit length. Unpacking rebuilds the inner
 * package from innerType.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 用户往系统转发消息
 */
public class UserSvrPckForward extends UserServerPackageHead{
	
	/**
	 * 要转发的服务器ID
	 */
	public int routeId = 0;
	/**
	 * 业务逻辑通道
	 */
	public int channelId = 0;
	/**
	 * 转发消息类型
	 */
	public int innerType = 0;
	/**
	 * 转发的内部包
	 */
	public PackageModel innerPackage = null;

	@Override
	public int getPackageType() {
		return 115;
	}
	@Override
	protected void onUnPack() {
		super.onUnPack();
		this.routeId = getInt32();
		this.channelId = getInt32();
		this.innerType = getInt32();
		// 跳过内部包长度
		getUInt16();
		this.innerPackage = getPackage(innerType, 0);
	}
	@Override
	protected void onPack() {
		super.onPack();
		putInt32(this.routeId);
		putInt32(this.channelId);
		putInt32(this.innerType);
		// If there is no inner package, or packing it returns null, the error status is set and
		// neither the length nor the body is written.
		if(this.innerPackage == null){
			setLastErrorStatus(8);
			return;
		}
		byte[] data = this.innerPackage.pack();
		if(data == null){
			setLastErrorStatus(this.innerPackage.getLastErrorStatus());
			return;
		}
		putUInt16(data.length);
		putBytes(data, 0);
	}
	
}
