/*
 * Decodes one effect record in a fixed order: a 64-bit effect id, three ids read with getUInt32
 * and stored as longs, a sequence, three 64-bit times, a 16-bit type code and then a nested
 * position record.
 */
package com.ralnedor.circle.packages.effect;

import com.ralnedor.tcp.ObjectBinary;

public class EffectInfo extends ObjectBinary {
    public long effectId;
    public long soundId;
    public long animId;
    public long ownerId;
    public int sequence;

    public long startTime;
    public long endTime;
    public long expireTime;
    public short hotInfoType;

    public EffectHotInfo hotInfo = new EffectHotInfo();

    @Override
    protected void onUnPack() {
        effectId = getInt64();
        soundId = getUInt32();
        animId = getUInt32();
        ownerId = getUInt32();
        sequence = getInt32();

        startTime = getInt64();
        endTime = getInt64();
        expireTime = getInt64();
        hotInfoType = getInt16();

        // The position record is read last, and the type code decoded just before is passed along
        // as the first argument, so the type must come off the stream first.
        getObjectModel(hotInfoType, hotInfo);
    }

    @Override
    protected void onPack() {

    }
}
