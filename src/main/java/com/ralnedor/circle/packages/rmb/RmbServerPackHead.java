/*
 * Shared head for these server packages: onUnPack reads a 16-bit flag then a 32-bit sequence, and
 * onPack writes them in that same order.
 */
package com.ralnedor.circle.packages.rmb;

import com.ralnedor.tcp.PackageModel;

public abstract class RmbServerPackHead extends PackageModel{
	public short headFlag;
	public int headSequence;
	
	@Override
	protected void onUnPack() {
		headFlag = getInt16();
		headSequence = getInt32();
	}
	
	@Override
	protected void onPack() {
		putInt16(headFlag);
		putInt32(headSequence);
	}

}
