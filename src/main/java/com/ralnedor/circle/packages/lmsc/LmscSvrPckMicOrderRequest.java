/*
 * Builds mic order request package 201: a 16-bit order type followed by room, mic and user ids as
 * 64-bit values.
 */
package com.ralnedor.circle.packages.lmsc;

/**
 * 点麦订单请求
 */
public class LmscSvrPckMicOrderRequest extends LmscSvrPckPackageHead {
    public short orderType;
    public long roomId;
    public long micId;
    public long userId;


    @Override
    public int getPackageType() {
        return 201;
    }

    @Override
    protected void onPack() {
        // The base header writes nothing, so the order type is the first field of the body.
        putInt16(orderType);
        putInt64(roomId);
        putInt64(micId);
        putInt64(userId);
    }
}
