/*
 * Decodes one message entity: fixed id, time, type and flag fields, then a payload whose decoding
 * depends on messageType. onPack writes nothing.
 */
package com.ralnedor.circle.packages.message;

import com.ralnedor.tcp.ObjectBinary;

/**
 * 消息实体
 */
public class MsgSvrPckMessage extends ObjectBinary {

    public long messageId; //消息ID
    public long circleId; //所属圈子ID
    public long senderId; //发送者ID
    public long receiverId; //接收者ID
    public long sendTime; //发送时间戳
    public long replyToId; //回复消息ID
    public int messageType; //消息类型
    public int payloadType; //负载包类型
    public short messageFlags; //消息标志位
    public Object payload; //具体消息内容

    @Override
    protected void onUnPack() {
        messageId = getInt64();
        circleId = getInt64();
        senderId = getInt64();
        receiverId = getInt64();
        sendTime = getInt64();
        replyToId = getInt64();
        messageType = getInt32();
        payloadType = getInt32();
        messageFlags = getInt16();

        // Type 100 carries an inline member change. Any other type passes payloadType to
        // getPackage, so the runtime class of payload varies and callers must check it before
        // casting.
        if (messageType == 100) {
            // Member change message
            MsgSvrPckMemberChange payloadObj = new MsgSvrPckMemberChange();
            getObjectModel(0, payloadObj);
            payload = payloadObj;
        } else {
            payload = getPackage(payloadType, 0);
        }
    }

    @Override
    protected void onPack() {

    }
}
