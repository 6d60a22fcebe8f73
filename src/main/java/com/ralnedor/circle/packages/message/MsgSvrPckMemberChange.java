/*
 * Wraps a member change as two MsgSvrMemberInfo records, the state before and after. Both are
 * created up front so that unpacking has objects to fill, and they pack and unpack in the same
 * order.
 */
package com.ralnedor.circle.packages.message;

import com.ralnedor.tcp.ObjectBinary;

/**
 * 成员变更消息（消息类型100）
 */
public class MsgSvrPckMemberChange extends ObjectBinary {

    public MsgSvrMemberInfo oldMember = new MsgSvrMemberInfo(); //变更前成员信息
    public MsgSvrMemberInfo newMember = new MsgSvrMemberInfo(); //变更后成员信息

    @Override
    protected void onUnPack() {
        getObjectModel(0, oldMember);
        getObjectModel(0, newMember);
    }

    @Override
    protected void onPack() {
        putObjectModel(oldMember, 0);
        putObjectModel(newMember, 0);
    }
}
