/*
 * Decodes notify package 57: the shared header, then a notify type, a target id and a timestamp,
 * and last one effect record decoded into the preallocated effect field.
 */
package com.ralnedor.circle.packages.effect;

public class EffectSvrPckNotify extends EffectSvrPckHead {
    public EffectInfo effect = new EffectInfo();
    public int notifyType;
    public long targetId;
    public long timestamp;

    @Override
    public int getServerType() {
        return 900;
    }

    @Override
    public int getPackageType() {
        return 57;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        notifyType = getInt32();
        targetId = getInt64();
        timestamp = getInt64();

        getObjectModel(0, effect);
    }

    @Override
    protected void onPack() {
        // Packing writes only the header fields.
        super.onPack();
    }
}
