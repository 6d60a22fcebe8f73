/*
 * Holds a position as three doubles, read and written in the same X, Y, Z order so a packed value
 * unpacks back into the same fields.
 */
package com.ralnedor.circle.packages.effect;

import com.ralnedor.tcp.ObjectBinary;

public class EffectHotInfo extends ObjectBinary {
    public double posX;

    public double posY;

    public double posZ;

    @Override
    protected void onUnPack() {
        posX = getDouble();
        posY = getDouble();
        posZ = getDouble();
    }

    @Override
    protected void onPack() {
        putDouble(posX);
        putDouble(posY);
        putDouble(posZ);
    }
}
