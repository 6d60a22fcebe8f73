/*
 * Abstract header for user server packets with server type 1100: session id, sender user id and
 * sequence number as three 64-bit values. Subclasses supply the package type and add their fields
 * after calling super.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 用户服务器
 */
public abstract class UserServerPackageHead extends PackageModel{
	/**
	 * SessionId
	 */
	public long sessionId;
	/**
	 * 发送者的用户编号
	 */
	public long userId;
	/**
	 * 消息包序号
	 */
	public long seqNo;
	@Override
	public int getServerType() {
		return 1100;
	}
	@Override
	protected void onUnPack() {
		this.sessionId = getInt64();
		this.userId = getInt64();
		this.seqNo = getInt64();
	}
	@Override
	protected void onPack() {
		putInt64(this.sessionId);
		putInt64(this.userId);
		putInt64(this.seqNo);
	}
}
