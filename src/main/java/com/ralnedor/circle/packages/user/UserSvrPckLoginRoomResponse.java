/*
 * Room login reply with package type 108. After the header it decodes room info, then capacity
 * info, then a 32-bit result code.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.circle.packages.common.RoomInfo;
import com.ralnedor.circle.packages.common.UserCapacityInfo;

/**
 * 登陆房间返回
 */
public class UserSvrPckLoginRoomResponse extends UserServerPackageHead {
	/**
	 * 房间信息
	 */
	public RoomInfo roomInfo = new RoomInfo();
	/**
	 * 用户资金信息
	 */
	public UserCapacityInfo capacityInfo = new UserCapacityInfo();
	/**
	 * 登陆结果
	 */
	public int resultCode;
	@Override
	public int getPackageType() {
		return 108;
	}

	@Override
	protected void onUnPack() {
		super.onUnPack();
		// Both objects are created together with this packet, so getObjectModel fills them in
		// place; they must be read in this order.
		getObjectModel(0, this.roomInfo);
		getObjectModel(0, this.capacityInfo);
		this.resultCode = getInt32();
	}

	@Override
	protected void onPack() {
		setLastErrorStatus(8);
	}

}
