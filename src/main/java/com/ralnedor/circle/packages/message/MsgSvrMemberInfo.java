/*
 * Carries one circle member record as a nested binary object. onUnPack reads the role byte, four
 * 64-bit id and time fields, and then the flags int. onPack writes them back in exactly that
 * order, and the two orders must stay in step.
 */
package com.ralnedor.circle.packages.message;

import com.ralnedor.tcp.ObjectBinary;

public class MsgSvrMemberInfo extends ObjectBinary {

    public byte memberRole;
    public long memberId;
    public long circleId;
    public long joinTime;
    public long inviterId;
    public int memberFlags;

    @Override
    protected void onUnPack() {
        memberRole = getByte();
        memberId = getInt64();
        circleId = getInt64();
        joinTime = getInt64();
        inviterId = getInt64();
        memberFlags = getInt32();
    }

    @Override
    protected void onPack() {
        putByte(memberRole);
        putInt64(memberId);
        putInt64(circleId);
        putInt64(joinTime);
        putInt64(inviterId);
        putInt32(memberFlags);
    }
}
