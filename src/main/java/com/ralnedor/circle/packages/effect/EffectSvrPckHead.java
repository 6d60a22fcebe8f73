/*
 * Shared header for the effect packages, all on server type 900. It writes and reads room id, user
 * id and sequence as three 64-bit values. Each subclass calls super first, so these bytes always
 * come before its own fields.
 */
package com.ralnedor.circle.packages.effect;

import com.ralnedor.tcp.PackageModel;

public abstract class EffectSvrPckHead extends PackageModel {
    public long roomId;
    public long userId;
    public long sequence;

    @Override
    public int getServerType() {
        return 900;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        userId = getInt64();
        sequence = getInt64();
    }

    @Override
    protected void onPack() {
        putInt64(roomId);
        putInt64(userId);
        putInt64(sequence);
    }
}
