/*
 * Reply to the configuration request with package type 214: the user id, a 16-bit result code and
 * a 16-bit count, followed by that many config entries. getObjectModel decodes each entry through
 * UserSvrPckConfig.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 获取用户配置返回
 */
public class UserSvrPckConfigResponse extends PackageModel{
	/**
	 * 用户编号
	 */
	public long userId;
	/**
	 * 返回错误码
	 */
	public short resultCode;
	/**
	 * 用户配置列表
	 */
	public UserSvrPckConfig[] configs;
	@Override
	public int getServerType() {
		return 1101;
	}

	@Override
	public int getPackageType() {
		return 214;
	}

	@Override
	protected void onUnPack() {
		this.userId = getInt64();
		this.resultCode = getInt16();
		// A count of zero or below allocates no array.
		short size = getInt16();
		if(size > 0){
			this.configs = new UserSvrPckConfig[size];
			for(int i = 0 ; i < size ; ++ i){
				this.configs[i] = new UserSvrPckConfig();
				getObjectModel(0, configs[i]);
			}
		}
	}

	@Override
	protected void onPack() {
		
	}

}
