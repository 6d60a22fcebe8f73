/*
 * Base for these packages. It writes and reads the sequence, session, client time, server time and
 * user id as 64-bit values, then the protocol version, before any subclass fields.
 */
package com.ralnedor.circle.packages.plcp;

import com.ralnedor.circle.session.Session;
import com.ralnedor.tcp.PackageModel;

/**
 * 包基类，包含通用包字段
 */
public abstract class PlcpSvrPckPackHead extends PackageModel {

    public long sequenceId; //包序列号
    public long sessionId; //会话ID
    public long clientTime; //客户端时间戳
    public long serverTime; //服务器时间戳
    public long userId; //用户ID
    public int protocolVersion; //协议版本，当前=1

    public PlcpSvrPckPackHead(){
        // Reads the current session user's uid at construction, so Session must already hold a
        // user or this line throws. Unpacking later overwrites the value with the one received.
        this.userId = Session.getInstance().getUser().getUid();
        this.protocolVersion = 1;
    }

    @Override
    protected void onPack() {
        putInt64(sequenceId);
        putInt64(sessionId);
        putInt64(clientTime);
        putInt64(serverTime);
        putInt64(userId);
        putInt32(protocolVersion);
    }

    @Override
    protected void onUnPack() {
        sequenceId = getInt64();
        sessionId = getInt64();
        clientTime = getInt64();
        serverTime = getInt64();
        userId = getInt64();
        protocolVersion = getInt32();
    }

}
