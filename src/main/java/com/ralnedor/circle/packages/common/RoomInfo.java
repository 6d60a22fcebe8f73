/*
 * Converts room details to and from the binary stream, with the name carried as a one-byte length
 * followed by its text.
 */
package com.ralnedor.circle.packages.common;

import com.ralnedor.tcp.ObjectBinary;

/**
 * int64					RoomID  		// 游戏房间ID
 * int64					OwnerID
 * int64					CreateTime
 * int64					Flags
 * int32					Level
 * String8					Name
 */
public class RoomInfo extends ObjectBinary {
    public long roomId;
    public long ownerId;
    public long createTime;
    public long flags;
    public int level;
    public String name;

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        ownerId = getInt64();
        createTime = getInt64();
        flags = getInt64();
        level = getInt32();
        // Masking with 0xFF reads the length as unsigned, 0 to 255; a byte of 0xC8 gives 200, not
        // -56.
        int length = getByte() & 0xFF;

        if (length > 0) {
            name = getString(length, 0);
        } else {
            // A zero length reads no text bytes.
            name = "";
        }
    }

    @Override
    protected void onPack() {
        putInt64(roomId);
        putInt64(ownerId);
        putInt64(createTime);
        putInt64(flags);
        putInt32(level);
        putUInt8ByUTF8StringLength(name);
        putString(name, false, 0);
    }
}
