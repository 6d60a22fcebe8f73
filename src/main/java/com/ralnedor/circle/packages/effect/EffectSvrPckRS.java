/*
 * Decodes response package 56: the header, an effect id, a count read with getUInt32, 16-bit
 * status and level values, and three 64-bit values, in that order.
 */
package com.ralnedor.circle.packages.effect;

public class EffectSvrPckRS extends EffectSvrPckHead {
    public long effectId;

    public long count;
    public short status;
    public short level;

    public long value1;
    public long value2;
    public long value3;

    @Override
    public int getServerType() {
        return 900;
    }

    @Override
    public int getPackageType() {
        return 56;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        effectId = getInt64();
        count = getUInt32();
        status = getInt16();
        level = getInt16();

        value1 = getInt64();
        value2 = getInt64();
        value3 = getInt64();
    }

    @Override
    protected void onPack() {
        // Packing writes only the header.
        super.onPack();
    }
}
