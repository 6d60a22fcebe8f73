/*
 * Decodes list package 60. After the shared header it reads host and mic ids, a time range and
 * flags, then a one-byte count, then that many EffectInfo records taken one after another from the
 * stream.
 */
package com.ralnedor.circle.packages.effect;

import java.util.ArrayList;
import java.util.List;

public class EffectSvrPckList extends EffectSvrPckHead {
    public long hostId;
    public long micId;

    public long startTime;
    public long endTime;

    public long flags;
    public byte count;

    public List<EffectInfo> effects = new ArrayList<EffectInfo>();

    @Override
    public int getServerType() {
        return 900;
    }

    @Override
    public int getPackageType() {
        return 60;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        hostId = getInt64();
        micId = getInt64();
        startTime = getInt64();
        endTime = getInt64();
        // flags is read with getInt32 but kept in a long field.
        flags = getInt32();

        count = getByte();
        // Entries are appended to effects and the list is never cleared, so unpacking the same
        // object twice adds the second set after the first.
        for (int i = 0; i < count; i ++) {
            EffectInfo item = new EffectInfo();
            getObjectModel(0, item);
            effects.add(item);
        }
    }

    @Override
    protected void onPack() {
        // Packing writes only the shared header fields.
        super.onPack();
    }
}
