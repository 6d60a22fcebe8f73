/*
 * Maps an experience value to a level index by scanning threshold arrays in order; the index is
 * that of the first threshold the value is below, or the array length if there is none.
 */
package com.ralnedor.circle.bean;

public class LevelExpRule {

	private static final long[] levelExpThresholds = {};
	private static final long[] vipExpThresholds = {};
	
	public static int getLevelCount() {
		return levelExpThresholds.length;
	}
	
	public static int getVipLevelCount() {
		return vipExpThresholds.length;
	}
	
	public static int findLevelIndex(long exp) {
		for(int i = 0;i < getLevelCount();i ++) {
			if(exp < levelExpThresholds[i]) {
				return i;
			}
		}
		return getLevelCount();
	}
	
	public static int findVipLevelIndex(long exp) {
		for(int i = 0;i < getVipLevelCount();i ++) {
			if(exp < vipExpThresholds[i]) {
				return i;
			}
		}
		return getVipLevelCount();
	}

}
