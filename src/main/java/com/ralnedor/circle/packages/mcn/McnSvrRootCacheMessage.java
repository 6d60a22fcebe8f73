/*
 * Decodes a cached message in two parts. The fixed part holds five 64-bit ids and times, a
 * version, two 32-bit type fields and a 16-bit flags field; by the size comments that is 58 bytes.
 * It is followed by a body whose decoder is chosen from the type fields.
 */
package com.ralnedor.circle.packages.mcn;

import com.ralnedor.circle.packages.message.MsgSvrPckMemberChange;
import com.ralnedor.tcp.ObjectBinary;

public class McnSvrRootCacheMessage extends ObjectBinary {

    public long msgId;
    public long senderId;
    public long roomId;
    public long createTime;
    public long expireTime;

    public long version;
    // type could be 100
    public int msgType;
    public int subType;
    public int flags;

    /**
     * Holds either a MsgSvrPckMemberChange or whatever getPackage returns, depending on msgType,
     * so callers must check its class before casting.
     */
    public Object body;

    public McnSvrRootCacheMessage() {
    }

    @Override
    protected void onUnPack() {
        // 大小：8
        msgId = getInt64();
        // 大小：8
        senderId = getInt64();
        // 大小：8
        roomId = getInt64();
        // 大小：8
        createTime = getInt64();
        // 大小：8
        expireTime = getInt64();

        // 大小：8
        version = getInt64();
        // 大小：4
        msgType = getInt32();
        // 大小：4
        subType = getInt32();
        // 大小：2
        flags = getUInt16();

        // type 100 carries a member change body, others are looked up by subType
        if (msgType == 100) {
            // For type 100 the body is decoded in place from the stream, straight after the fixed
            // fields.
            MsgSvrPckMemberChange body0 = new MsgSvrPckMemberChange();
            getObjectModel(0, body0);
            body = body0;
        } else {
            // For any other type the body comes from getPackage, keyed on subType, so its runtime
            // class varies from message to message.
            body = getPackage(subType, 0);
        }
    }

    @Override
    protected void onPack() {
    }
}
