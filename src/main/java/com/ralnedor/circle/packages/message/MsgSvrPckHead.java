/*
 * Abstract base for message server packages. It fixes the server type and handles the sequence
 * number, sender and send time ahead of each subclass body. Subclasses get these fields by calling
 * super first in onPack and onUnPack.
 */
package com.ralnedor.circle.packages.message;

import com.ralnedor.tcp.PackageModel;

/**
 * 消息包基类，包含通用消息包字段
 */
public abstract class MsgSvrPckHead extends PackageModel {

    public long sequenceNo; //消息序列号
    public long senderId; //发送者ID
    public long sendTime; //发送时间戳

    @Override
    public int getServerType() {
        return 0x2BD;
    }

    @Override
    protected void onUnPack() {
        sequenceNo = getInt64();
        senderId = getInt64();
        sendTime = getInt64();
    }

    @Override
    protected void onPack() {
        putInt64(sequenceNo);
        putInt64(senderId);
        putInt64(sendTime);
    }


}
