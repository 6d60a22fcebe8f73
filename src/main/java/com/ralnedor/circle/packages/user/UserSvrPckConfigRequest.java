/*
 * Request for a user's configuration items with server type 1101 and package type 213. It is
 * written as the user id, a 16-bit count and one 32-bit value per requested id; unpacking reads no
 * fields.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 获取用户配置项请求
 */
public class UserSvrPckConfigRequest extends PackageModel{
	/**
	 * 用户编号
	 */
	public long userId;
	/**
	 * 配置编号
	 */
	public int[] ids;
	/**
	 * 设置配置编号
	 * @param ids
	 */
	public void setIds(int... ids){
		this.ids = ids;
	}

	@Override
	public int getServerType() {
		return 1101;
	}

	@Override
	public int getPackageType() {
		return 213;
	}

	@Override
	protected void onUnPack() {
		
	}

	@Override
	protected void onPack() {
		putInt64(this.userId);
		if(ids == null){
			putInt16((short)0);
		}else{
			putInt16((short)ids.length);
			for(int id : ids){
				putInt32(id);
			}
		}
	}

}
