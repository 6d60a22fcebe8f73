package com.ralnedor.tcp;

public abstract class ObjectBinary {
	public final static int MS_OBRS_OK = 0;
	public final static int MS_OBRS_BUFFER_INVALID = 1;
	public final static int MS_OBRS_NO_MORE = 2;
	public final static int MS_OBRS_FORMAT_ERROR  =3;
	public final static int MS_OBRS_PARAM_ERROR = 4;
	public final static int MS_OBRS_BLOCK_LENGTH_ERROR = 5;
	public final static int MS_OBRS_PACKAGE_TYPE_UNDEFINE = 6;
	public final static int MS_OBRS_SYSTEM_ERROR = 7;
	public final static int MS_OBRS_USER_CANCEL = 8;
	public final static int MS_OBRS_CANNOT_RECURSIVELY = 9;
	
	public final static int MSPackageModelFieldTypeByte = 0;
	public final static int MSPackageModelFieldTypeBoolean = 1;
	public final static int MSPackageModelFieldTypeInt16 = 2;
	public final static int MSPackageModelFieldTypeUInt16 = 3;
	public final static int MSPackageModelFieldTypeInt32 = 4;
	public final static int MSPackageModelFieldTypeUInt32 = 5;
	public final static int MSPackageModelFieldTypeInt64 = 6;
	public final static int MSPackageModelFieldTypeUInt64 = 7;
	public final static int MSPackageModelFieldTypeFloat = 8;
	public final static int MSPackageModelFieldTypeDouble = 9;
    public final static int TCP_PACKAGE_MAX_LEN  = 2048; // max package length

	private long mInfoPtr = 0;
	public ObjectBinary() {
		mInfoPtr = initObjectBinary(TCP_PACKAGE_MAX_LEN);
	}
	
	protected void finalize() throws Throwable {
		finalizeObjectBinary(mInfoPtr);
		super.finalize();
	}
	
	protected abstract void onPack();
	protected abstract void onUnPack();
	
	public byte[] pack() {
		return pack(mInfoPtr);
	}
	
	public int unpack(byte[] packs) {
		return unpack(mInfoPtr, packs);
	}
	
	public void setLastErrorStatus(int errorcode) {
		setLastErrorStatus(mInfoPtr, errorcode);		
	}
	
	public int getLastErrorStatus() {
		return getLastErrorStatus(mInfoPtr);
	}
	
	public int getPointPosition() {
		return getPointPosition(mInfoPtr);
	}
	
	//递增式获取字段
	protected boolean getBool() {
		return getBool(mInfoPtr);
	}
	
	protected short getUByte() {
		return getUByte(mInfoPtr);
	}
	
	protected byte getByte() {
		return getByte(mInfoPtr);
	}
	
	protected int getUInt16() {
		return getUInt16(mInfoPtr);
	}
	
	protected short getInt16() {
		return getInt16(mInfoPtr);
	}
	
	protected long getUInt32() {
		return getUInt32(mInfoPtr);
	}
	
	protected int getInt32() {
		return getInt32(mInfoPtr);
	}
	
	protected long getInt64() {
		return getInt64(mInfoPtr);
	}
	
	protected float getFloat() {
		return getFloat(mInfoPtr);
	}
	
	protected double getDouble() {
		return getDouble(mInfoPtr);
	}
	
	protected String getString(int valuetype, int length) {
		return getString(mInfoPtr, valuetype, length);
	}
	
	protected String getStringFromLength(int lengthfieldtype) {
		return getStringFromLength(mInfoPtr,lengthfieldtype);
	}
	
	protected byte[] getBytes(int length, int lengthfieldtype) {
		return getBytes(mInfoPtr, length, lengthfieldtype);
	}

	protected PackageModel getPackage(int index, int lengthfieldType) {
		return getPackage(mInfoPtr, index, lengthfieldType);
	}

	protected boolean getObjectModel(int index, ObjectBinary obj) {
		return getObjectModel(mInfoPtr, index, obj);
	}

	protected Object getArray(int itemType, int count, int lengthfieldType) {
		return getArray(mInfoPtr, itemType, count, lengthfieldType);
	}
	
	protected int putBool( boolean value) {
		return putBool(mInfoPtr, value);
	}
	
	protected int putByte( byte value) {
		return putByte(mInfoPtr, value);
	}
	
	protected int putUByte( short value) {
		return putUByte(mInfoPtr, value);
	}
	
	protected int putInt16( short value) {
		return putInt16(mInfoPtr, value);
	}
	
	protected int putUInt16( int value) {
		return putUInt16(mInfoPtr, value);
	}
	
	protected int putInt32( int value) {
		return putInt32(mInfoPtr, value);
	}
	
	protected int putUInt32( long value) {
		return putUInt32(mInfoPtr,value);
	}
	
	protected int putInt64( long value) {
		return putInt64(mInfoPtr, value);
	}
	
	protected int putFloat( float value) {
		return putFloat(mInfoPtr, value);
	}
	
	protected int putDouble( double value) {
		return putDouble(mInfoPtr, value);
	}
	
	protected int putString( String value, boolean withoutNull, int lengthfiledType) {
		return putString(mInfoPtr, value, withoutNull, lengthfiledType);
	}
	
	protected int putStringAndLength( String value, int lengthfieldType) {
		return putStringAndLength(mInfoPtr, value, lengthfieldType);
	}
	
	protected int putBytes( byte[] value, int lengthfieldType) {
		return putBytes(mInfoPtr, value, lengthfieldType);
	}
	
	protected int putPackage( PackageModel pkt, int lengthfieldType) {
		return putPackage(mInfoPtr, pkt, lengthfieldType);
	}

	protected int putObjectModel( ObjectBinary obj, int lengthfieldType) {
		return putObjectModel(mInfoPtr, obj, lengthfieldType);
	}
	
	protected int putArray( Object array, int lengthfieldType) {
		return putArray(mInfoPtr, array, lengthfieldType);
	}

	public int putUInt8ByUTF8StringLength(String value) {
		int len = ObjectBinary.getUTF8StringLength(value);
		putUByte(mInfoPtr, (short)len);
		return len;
	}
	
	public int putUInt16ByUTF8StringLength(String value) {
		int len = ObjectBinary.getUTF8StringLength(value);
		putUInt16(mInfoPtr, len);
		return len;
	}

	public static native int getUTF8StringLength( String value);

	private native long initObjectBinary(int initialPackageLen);
	private native void finalizeObjectBinary(long info);
	private native byte[] pack(long info);
	private native int unpack(long info,byte[] packs);
	private native void setLastErrorStatus(long info, int errorcode);
	private native int  getLastErrorStatus(long info);
	private native int getPointPosition(long info);
	private native boolean getBool(long info);
	private native short getUByte(long info);
	private native int getUInt16(long info);
	private native byte getByte(long info);
	private native short getInt16(long info);
	private native long getUInt32(long info);
	private native int getInt32(long info);
	private native long getInt64(long info);
	private native float getFloat(long info);
	private native double getDouble(long info);
	private native String getString(long info, int valuetype, int length);
	private native String getStringFromLength(long info, int lengthfieldtype);
	private native byte[] getBytes(long info, int length, int lengthfieldtype);
	private native PackageModel getPackage(long info, int index, int lengthfieldType); 
	private native boolean getObjectModel(long info, int index, ObjectBinary ref ); 
	private native Object getArray(long info, int itemType, int count, int length); 
	private native int putBool(long info, boolean value);
	private native int putByte(long info, byte value);
	private native int putUByte(long info, short value);
	private native int putInt16(long info, short value);
	private native int putUInt16(long info, int value);
	private native int putInt32(long info, int value);
	private native int putUInt32(long info, long value);
	private native int putInt64(long info, long value);
	private native int putFloat(long info, float value);
	private native int putDouble(long info, double value);
	private native int putString(long info, String value, boolean withoutNull, int lengthfieldType); 
	private native int putStringAndLength(long info, String value, int lengthfieldType); 
	private native int putBytes(long info, byte[] value, int lengthfieldType); 
	private native int putPackage(long info, PackageModel pkt, int lengthfieldType); 
	private native int putObjectModel(long info, ObjectBinary value, int lengthfieldType);
	private native int putArray(long info, Object value, int lengthfieldType);
	
	static {
		System.loadLibrary("yinghdtcp");
	}
}
