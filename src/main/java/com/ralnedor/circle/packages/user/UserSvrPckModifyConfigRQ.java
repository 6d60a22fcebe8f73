/*
 * Request to modify user configuration, with server type 1101 and package type 215. It is written
 * as a 16-bit count followed by each entry's id and length-prefixed value; a null or empty array
 * is sent as count zero.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 设置用户配置数据请求
 */
public class UserSvrPckModifyConfigRQ extends PackageModel{
	/**
	 * 配置信息
	 */
	public UserSvrPckConfig[] configs;
	public UserSvrPckModifyConfigRQ() {
		
	}
	
	/**
	 * Varargs constructor, so that passing two entries packs two entries.
	 */
	public UserSvrPckModifyConfigRQ(UserSvrPckConfig... input) {
		this.configs = input;
	}

	@Override
	public int getServerType() {
		return 1101;
	}

	@Override
	public int getPackageType() {
		return 215;
	}

	@Override
	protected void onUnPack() {
		
	}

	@Override
	protected void onPack() {
		if(this.configs == null || this.configs.length== 0){
			putInt16((short)0);
		}else{
			putInt16((short)this.configs.length);
			for(UserSvrPckConfig config : configs){
				putObjectModel(config, 0);
			}
		}
	}

}
