/*
 * Reply to the configuration change with package type 216: a 16-bit count followed by that many
 * single bytes. A count of zero or below leaves data unallocated.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.PackageModel;

/**
 * 设置用户配置数据返回
 */
public class UserSvrPckModifyConfigRS extends PackageModel{
	/**
	 * 修改成功的配置编号
	 */
	public byte[] data;
	/**
	 * 数量
	 */
	public short count;
	@Override
	public int getServerType() {
		return 1101;
	}

	@Override
	public int getPackageType() {
		return 216;
	}

	@Override
	protected void onUnPack() {
		this.count = getInt16();
		if(count > 0){
			this.data = new byte[count];
			for(int i=0 ; i < count ; ++i){
				this.data[i] = getByte();
			}
		}
	}

	@Override
	protected void onPack() {
		
	}

}
