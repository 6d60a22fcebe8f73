/*
 * Builds mic-state query package 204. The base header writes nothing, so room, mic and user ids,
 * each 64 bits, make up the whole body.
 */
package com.ralnedor.circle.packages.lmsc;

/**
 * 麦位状态查询请求
 */
public class LmsSvrPckMicStateRequest extends LmscSvrPckPackageHead {
    public long roomId;
    public long micId;
    public long userId;

    @Override
    public int getPackageType() {
        return 204;
    }

    @Override
    protected void onPack() {
        super.onPack();
        putInt64(roomId);
        putInt64(micId);
        putInt64(userId);
    }
}
