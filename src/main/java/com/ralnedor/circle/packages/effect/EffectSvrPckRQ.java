/*
 * Builds request package 55. It writes the shared header, then effect id, target id, start time
 * and end time, all as 64-bit values.
 */
package com.ralnedor.circle.packages.effect;

public class EffectSvrPckRQ extends EffectSvrPckHead {

    public long effectId;
    public long targetId;
    public long startTime;
    public long endTime;

    @Override
    public int getServerType() {
        return 900;
    }

    @Override
    public int getPackageType() {
        return 55;
    }

    @Override
    protected void onUnPack() {
        // Unpacking restores only the header fields.
        super.onUnPack();
    }

    @Override
    protected void onPack() {
        super.onPack();
        putInt64(effectId);
        putInt64(targetId);
        putInt64(startTime);
        putInt64(endTime);
    }
}
