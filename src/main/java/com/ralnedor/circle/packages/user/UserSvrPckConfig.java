/*
 * Single configuration entry: a 32-bit id plus a byte value with a 16-bit length prefix. setValue
 * and getValue store a long in that value as eight little-endian bytes through toBytes and
 * fromBytes.
 */
package com.ralnedor.circle.packages.user;

import com.ralnedor.tcp.ObjectBinary;

/**
 * 配置信息
 */
public class UserSvrPckConfig extends ObjectBinary {
	/**
	 * 配置键值
	 */
	public int configId;
	/**
	 * 数值
	 */
	public byte[] value;

	@Override
	protected void onUnPack() {
		configId = getInt32();
		short size = getInt16();
		if(size >0 ){
			value = new byte[size];
		}
		if(value!=null){
			for(int i = 0 ; i < size ; ++i){
				value[i] = getByte();
			}
		}
	}

	@Override
	protected void onPack() {
		putInt32(this.configId);
		putInt16(((short)this.value.length));
		putBytes(this.value, 0);
	}
	/**
	 * 获取值
	 */
	public long getValue(){
		return fromBytes(this.value);
	}
	/**
	 * 设置值
	 * @param longValue
	 */
	public void setValue(long longValue){
		this.value = toBytes(longValue);
	}
	
    /**
     * 转byte数组(8字节)
     * @param res 值
     */
    public static byte[] toBytes(long res){
    	// The least significant byte comes first, so 0x0102 becomes 02 01 00 00 00 00 00 00; the
    	// arithmetic shift carries the sign bits, so negative values round-trip.
    	byte[] targets = new byte[8];
        for (int i = 0; i < targets.length; i++){
            targets[i] = new Long(res & 0xff).byteValue();
            res = res >> 8;
        }
        return targets;
    }
    /**
     * 从字节数组得到数字
     * @param res
     */
    public static long fromBytes(byte[] res){
        // Reverses toBytes by masking each byte to 0..255 before shifting it into place, and it
        // needs an array of at least eight bytes.
        return ((res[0]&0xFF) |
        (res[1]&0xFFL)<<8 |
        (res[2]&0xFFL)<<16 |
        (res[3]&0xFFL)<<24 |
        (res[4]&0x0FFL)<<32 |
        (res[5]&0xFFL)<<40 |
        (res[6]&0xFFL)<<48 |
        (res[7]&0xFFL)<<56);  
    }
	
}
