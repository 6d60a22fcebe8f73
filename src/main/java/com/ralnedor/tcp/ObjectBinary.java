/*
 * Serializes subclass fields into one little-endian byte array with a single cursor. pack() starts
 * a fresh buffer, writes the type header for a PackageModel, then runs onPack, whose put calls
 * append at the cursor. unpack() reads from the given bytes, checks that header, then runs
 * onUnPack, whose get calls consume in the same order. The first error is kept as the status: pack
 * then returns null, and unpack returns that code. Nested objects borrow the parent's buffer and
 * cursor.
 */
package com.ralnedor.tcp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class ObjectBinary {
	/**
	 * Status codes held in mStatus and returned by unpack; fail() keeps only the first non-OK
	 * code.
	 */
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
	
	/**
	 * Field type codes; as length field types, lengthSize maps them to 1, 2, 4 or 8 bytes.
	 */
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
    /**
     * Only the starting capacity of the pack buffer: ensure() grows it past this, so pack sets no
     * size limit.
     */
    public final static int TCP_PACKAGE_MAX_LEN  = 2048; // max package length

	/**
	 * Handle passed to each private body below; none of them reads it.
	 */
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
	
	/**
	 * Returns the written bytes trimmed to their length, or null if any write failed.
	 */
	public byte[] pack() {
		return pack(mInfoPtr);
	}
	
	public int unpack(byte[] packs) {
		return unpack(mInfoPtr, packs);
	}
	
	/**
	 * Overwrites the status unconditionally, unlike fail(); a code set here during onUnPack is
	 * what unpack returns, and during onPack it makes pack return null.
	 */
	public void setLastErrorStatus(int errorcode) {
		setLastErrorStatus(mInfoPtr, errorcode);		
	}
	
	public int getLastErrorStatus() {
		return getLastErrorStatus(mInfoPtr);
	}
	
	/**
	 * Bytes consumed or written so far, counting the four header bytes of a PackageModel.
	 */
	public int getPointPosition() {
		return getPointPosition(mInfoPtr);
	}
	
	//递增式获取字段
	protected boolean getBool() {
		// Each getter advances the cursor; past the end it returns 0, moves the cursor to the end
		// and records MS_OBRS_NO_MORE.
		return getBool(mInfoPtr);
	}
	
	/**
	 * Unsigned reads widen the type: byte 0xFF gives 255 here and -1 from getByte.
	 */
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
	
	/**
	 * Reads a length field sized by lengthfieldtype, then that many UTF-8 bytes; for type 3, bytes
	 * 05 00 are followed by five string bytes.
	 */
	protected String getStringFromLength(int lengthfieldtype) {
		return getStringFromLength(mInfoPtr,lengthfieldtype);
	}
	
	protected byte[] getBytes(int length, int lengthfieldtype) {
		return getBytes(mInfoPtr, length, lengthfieldtype);
	}

	protected PackageModel getPackage(int index, int lengthfieldType) {
		return getPackage(mInfoPtr, index, lengthfieldType);
	}

	/**
	 * obj reads its fields from this buffer at the cursor, and the cursor ends where obj stopped.
	 */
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
	
	/**
	 * Only the low byte is written, as putUInt16 keeps only the low two bytes: 70000 goes out as
	 * 4464.
	 */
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
	
	/**
	 * Writes pkt's own pack() output, header included, which getPackage reads back to pick the
	 * class.
	 */
	protected int putPackage( PackageModel pkt, int lengthfieldType) {
		return putPackage(mInfoPtr, pkt, lengthfieldType);
	}

	/**
	 * Writes obj's fields in place at the cursor, with no header or length prefix.
	 */
	protected int putObjectModel( ObjectBinary obj, int lengthfieldType) {
		return putObjectModel(mInfoPtr, obj, lengthfieldType);
	}
	
	protected int putArray( Object array, int lengthfieldType) {
		return putArray(mInfoPtr, array, lengthfieldType);
	}

	/**
	 * Writes the UTF-8 byte count as one byte and returns it for the caller's following string
	 * write; counts over 255 keep only their low byte.
	 */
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

	// Java bodies of the former native library (libyinghdtcp): one growable little-endian buffer and one cursor.
	// A PackageModel packs as u16 server type, u16 package type, body; any other object packs its body only.
	private byte[] mBuf = new byte[0];
	/**
	 * mPos is the cursor; mLen is the end of the data, which is the write end when packing and the
	 * input length when unpacking.
	 */
	private int mPos, mLen, mStatus;

	/**
	 * Counts encoded bytes, not characters: "中" gives 3.
	 */
	public static int getUTF8StringLength( String value) {
		return value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
	}

	private long initObjectBinary(int initialPackageLen) {
		return 1;
	}

	private void finalizeObjectBinary(long info) {
	}

	/**
	 * The previous buffer, even one taken over by unpack, is dropped. Server type 1 and package
	 * type 2 start the output as 01 00 02 00.
	 */
	private byte[] pack(long info) {
		mBuf = new byte[TCP_PACKAGE_MAX_LEN];
		mPos = mLen = 0;
		mStatus = MS_OBRS_OK;
		if (this instanceof PackageModel) {
			put(((PackageModel) this).getServerType(), 2);
			put(((PackageModel) this).getPackageType(), 2);
		}
		onPack();
		return mStatus == MS_OBRS_OK ? Arrays.copyOf(mBuf, mLen) : null;
	}

	/**
	 * The caller's array becomes the buffer itself, so it must stay unchanged while onUnPack runs.
	 */
	private int unpack(long info, byte[] packs) {
		if (packs == null)
			return mStatus = MS_OBRS_BUFFER_INVALID;
		mBuf = packs;
		mPos = 0;
		mLen = packs.length;
		mStatus = MS_OBRS_OK;
		if (this instanceof PackageModel) {
			// A header of another type fails with MS_OBRS_PACKAGE_TYPE_UNDEFINE before onUnPack
			// runs.
			int serverType = (int) get(2), packageType = (int) get(2);
			if (serverType != ((PackageModel) this).getServerType() || packageType != ((PackageModel) this).getPackageType())
				return fail(MS_OBRS_PACKAGE_TYPE_UNDEFINE);
		}
		onUnPack();
		return mStatus;
	}

	private void setLastErrorStatus(long info, int errorcode) {
		mStatus = errorcode;
	}

	private int getLastErrorStatus(long info) {
		return mStatus;
	}

	private int getPointPosition(long info) {
		return mPos;
	}

	/**
	 * Returns the given code even when an earlier error is the one kept.
	 */
	private int fail(int errorcode) {
		if (mStatus == MS_OBRS_OK)
			mStatus = errorcode;
		return errorcode;
	}

	/**
	 * A short read puts the cursor at the end, so every later read also fails and yields 0.
	 */
	private long get(int size) {
		if (mLen - mPos < size) {
			mPos = mLen;
			fail(MS_OBRS_NO_MORE);
			return 0;
		}
		long v = 0;
		// Assembles from the highest byte down: bytes 34 12 give 0x12, then 0x1234.
		for (int i = size - 1; i >= 0; i--)
			v = v << 8 | (mBuf[mPos + i] & 0xFF);
		mPos += size;
		return v;
	}

	/**
	 * Writes the low byte first, and the end of data always follows the cursor.
	 */
	private int put(long value, int size) {
		ensure(size);
		for (int i = 0; i < size; i++, value >>= 8)
			mBuf[mPos++] = (byte) value;
		mLen = mPos;
		return MS_OBRS_OK;
	}

	private void ensure(int size) {
		// Grows to at least double: 4 bytes at position 2046 of a 2048 buffer make it 4096.
		if (mPos + size > mBuf.length)
			mBuf = Arrays.copyOf(mBuf, Math.max(mBuf.length * 2, mPos + size));
	}

	// size of a length field by its field type code (0 byte, 3 uint16, ...)
	private static int lengthSize(int lengthfieldType) {
		// Types 0–1 take 1 byte, 2–3 take 2 bytes, 4–5 take 4 bytes, and every other type takes 8
		// bytes.
		return lengthfieldType < 2 ? 1 : lengthfieldType < 4 ? 2 : lengthfieldType < 6 ? 4 : 8;
	}

	// reads or writes a nested object in this buffer at the cursor
	private int nest(ObjectBinary obj, boolean packing) {
		if (obj == null)
			return fail(MS_OBRS_PARAM_ERROR);
		// The child works on the parent's buffer, cursor and end. Afterwards the parent takes them
		// back, because the child's writes may have replaced the buffer with a larger one.
		obj.mBuf = mBuf;
		obj.mPos = mPos;
		obj.mLen = mLen;
		obj.mStatus = MS_OBRS_OK;
		if (packing)
			obj.onPack();
		else
			obj.onUnPack();
		mBuf = obj.mBuf;
		mPos = obj.mPos;
		mLen = obj.mLen;
		// A child error becomes the parent's status unless the parent already holds one.
		return obj.mStatus == MS_OBRS_OK ? MS_OBRS_OK : fail(obj.mStatus);
	}

	private boolean getBool(long info) {
		// Any nonzero byte reads as true.
		return get(1) != 0;
	}

	private short getUByte(long info) {
		return (short) get(1);
	}

	private int getUInt16(long info) {
		return (int) get(2);
	}

	private byte getByte(long info) {
		return (byte) get(1);
	}

	private short getInt16(long info) {
		// The cast restores the sign: FF FF reads as 65535, then as -1.
		return (short) get(2);
	}

	private long getUInt32(long info) {
		return get(4);
	}

	private int getInt32(long info) {
		return (int) get(4);
	}

	private long getInt64(long info) {
		return get(8);
	}

	private float getFloat(long info) {
		return Float.intBitsToFloat((int) get(4));
	}

	private double getDouble(long info) {
		return Double.longBitsToDouble(get(8));
	}

	// callers pass (byte count, 0): that many bytes of UTF-8, no terminator
	private String getString(long info, int valuetype, int length) {
		byte[] bytes = getBytes(info, valuetype, 0);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	private String getStringFromLength(long info, int lengthfieldtype) {
		// The length is cast to int, so a 4-byte field of FF FF FF FF becomes -1 and getBytes
		// reports MS_OBRS_FORMAT_ERROR.
		return getString(info, (int) get(lengthSize(lengthfieldtype)), 0);
	}

	private byte[] getBytes(long info, int length, int lengthfieldtype) {
		// Both failures put the cursor at the end; a negative length is a format error and a short
		// buffer is a no-more error.
		if (length < 0 || mLen - mPos < length) {
			mPos = mLen;
			fail(length < 0 ? MS_OBRS_FORMAT_ERROR : MS_OBRS_NO_MORE);
			return null;
		}
		mPos += length;
		return Arrays.copyOfRange(mBuf, mPos - length, mPos);
	}

	// an embedded package runs to the end of the buffer; its own header names the registered class
	private PackageModel getPackage(long info, int index, int lengthfieldType) {
		// Arguments are evaluated left to right, so the server type is read before the package
		// type.
		PackageModel pkg = PackageRegister.create((int) get(2), (int) get(2));
		if (pkg == null) {
			// An unregistered pair skips the rest of the buffer and returns null without setting
			// an error status.
			mPos = mLen;
			return null;
		}
		return nest(pkg, false) == MS_OBRS_OK ? pkg : null;
	}

	/**
	 * A null ref fails in nest with MS_OBRS_PARAM_ERROR.
	 */
	private boolean getObjectModel(long info, int index, ObjectBinary ref ) {
		return nest(ref, false) == MS_OBRS_OK;
	}

	// no caller reads arrays
	private Object getArray(long info, int itemType, int count, int length) {
		fail(MS_OBRS_PARAM_ERROR);
		return null;
	}

	private int putBool(long info, boolean value) {
		return put(value ? 1 : 0, 1);
	}

	private int putByte(long info, byte value) {
		return put(value, 1);
	}

	private int putUByte(long info, short value) {
		return put(value, 1);
	}

	private int putInt16(long info, short value) {
		return put(value, 2);
	}

	private int putUInt16(long info, int value) {
		return put(value, 2);
	}

	private int putInt32(long info, int value) {
		return put(value, 4);
	}

	private int putUInt32(long info, long value) {
		return put(value, 4);
	}

	private int putInt64(long info, long value) {
		return put(value, 8);
	}

	private int putFloat(long info, float value) {
		return put(Float.floatToIntBits(value), 4);
	}

	private int putDouble(long info, double value) {
		return put(Double.doubleToLongBits(value), 8);
	}

	// raw UTF-8, no terminator: the callers write the length before it
	private int putString(long info, String value, boolean withoutNull, int lengthfieldType) {
		// A null value writes nothing.
		return putBytes(info, value == null ? null : value.getBytes(StandardCharsets.UTF_8), 0);
	}

	private int putStringAndLength(long info, String value, int lengthfieldType) {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		int size = lengthSize(lengthfieldType);
		// The length must fit its field: with type 0 (one byte), a 256-byte string fails with
		// MS_OBRS_BLOCK_LENGTH_ERROR and writes nothing.
		if (size < 8 && bytes.length >= 1L << 8 * size)
			return fail(MS_OBRS_BLOCK_LENGTH_ERROR);
		put(bytes.length, size);
		return putBytes(info, bytes, 0);
	}

	// lengthfieldType 0: the bytes as they are; n > 0: a fixed n-byte field, zero-padded
	private int putBytes(long info, byte[] value, int lengthfieldType) {
		int length = value == null ? 0 : value.length;
		// A fixed field truncates longer input: ten bytes into an 8-byte field keep the first
		// eight.
		int size = lengthfieldType > 0 ? lengthfieldType : length;
		ensure(size);
		if (length > 0)
			System.arraycopy(value, 0, mBuf, mPos, Math.min(size, length));
		mPos += size;
		mLen = mPos;
		return MS_OBRS_OK;
	}

	private int putPackage(long info, PackageModel pkt, int lengthfieldType) {
		// pkt packs into its own buffer; a null pkt or a failed pack gives MS_OBRS_PARAM_ERROR.
		byte[] bytes = pkt == null ? null : pkt.pack();
		return bytes == null ? fail(MS_OBRS_PARAM_ERROR) : putBytes(info, bytes, 0);
	}

	private int putObjectModel(long info, ObjectBinary value, int lengthfieldType) {
		return nest(value, true);
	}

	// the elements only (the caller writes the count): short[] as int16, int[] as int32
	private int putArray(long info, Object value, int lengthfieldType) {
		// Elements go out little-endian; any other array type fails with MS_OBRS_PARAM_ERROR and
		// writes nothing.
		if (value instanceof short[])
			for (short v : (short[]) value)
				put(v, 2);
		else if (value instanceof int[])
			for (int v : (int[]) value)
				put(v, 4);
		else
			return fail(MS_OBRS_PARAM_ERROR);
		return MS_OBRS_OK;
	}
}
