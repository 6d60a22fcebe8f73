/*
 * Holds a user's capacity record in a fixed binary layout and exposes single-bit tests on its
 * flags field. Unpack and pack handle the same fields in the same order, so a decoded record packs
 * back to the same layout. Each flag method masks flags with one bit and reports whether it is
 * set.
 */
package com.ralnedor.circle.packages.common;

import com.ralnedor.tcp.ObjectBinary;

/** 显示用户的容量
 * uint64					Flags;			// 标志位
 * int64					Points;			// 点数
 * int32					Level;			// 级别
 * uint8					BadgeType;		// 标签类型
 * uint8					RankType;		// 名次类型
 * uint8					SeatType;		// 玩家位置类型
 * uint16					GiftLevel;
 * uint16					CharmLevel;		// 魅力等级
 * uint16					RichLevel;
 * uint8[8]					Reserved;
 */
public class UserCapacityInfo extends ObjectBinary {

    public long flags;
    public long points;
    public int level;
    public byte badgeType;
    public byte rankType;
    public byte seatType;
    public short giftLevel;
    public short charmLevel;
    public short richLevel;
    /**
     * Starts as eight zero bytes so a record built in code still packs the full eight reserved
     * bytes; after unpack it holds the bytes read, which pack writes back unchanged.
     */
    private byte[] extraData = new byte[8];

    @Override
    protected void onUnPack() {
        flags = getInt64();
        points = getInt64();
        level = getInt32();
        // The three type fields are single signed bytes, so values above 127 come back negative
        // unless masked by the caller.
        badgeType = getByte();
        rankType = getByte();
        seatType = getByte();
        giftLevel = getInt16();
        charmLevel = getInt16();
        richLevel = getInt16();
        extraData = getBytes(8, 0);
    }

    @Override
    protected void onPack() {
        putInt64(flags);
        putInt64(points);
        putInt32(level);
        putByte(badgeType);
        putByte(rankType);
        putByte(seatType);
        putInt16(giftLevel);
        putInt16(charmLevel);
        putInt16(richLevel);
        putBytes(extraData, 0);
    }
    /**
     * 是否为游戏房间大师
     */
    public boolean hasBit1() {
        // Example: with flags 0x40003, this and hasBit2 return true while hasBit4 returns false.
        return ((flags & 0x01) != 0);
    }

    /**
     * 是否为实名认证或银牌用户
     */
    public boolean hasBit2() {
        return ((flags & 0x02) != 0);
    }

    /**
     * 是否为金牌用户
     */
    public boolean hasBit4() {
        return ((flags & 0x04) != 0);
    }

    /**
     * 是否为娱乐项目团队必告知的身份
     */
    public boolean hasBit8() {
        return ((flags & 0x08) != 0);
    }

    /**
     * 是否可见(在我的房间,好友,黑名单中是否显示过滤,是否可以进房间)
     */
    public boolean hasBit512() {
        return ((flags & 0x200) != 0);
    }

    /**
     * 是否被禁言
     */
    public boolean isMuted() {
        // Tests bit 0x40000, so flags 0x40003 returns true here too.
        return ((flags & 0x40000) != 0);
    }

    /**
     * 九游竞技体育游戏大师身份
     */
    public boolean hasBit4194304() {
        return ((flags & 0x400000) != 0);
    }


    /**
     *  是否为包月用户
     */
    public boolean hasBit16777216() {
        return ((flags & 0x1000000) != 0);
    }


    /**
     * 魅力榜上榜RankType标识
     */
    public boolean hasBit1024() {
        return ((flags & 0x400) != 0);
    }

    /**
     * 土豪榜上榜RankType标识
     */
    public boolean hasBit2048() {
        return ((flags & 0x800) != 0);
    }

    /**
     * 游戏平台网站管理员身份
     */
    public boolean hasBit32768() {
        return ((flags & 0x8000) != 0);
    }
}
