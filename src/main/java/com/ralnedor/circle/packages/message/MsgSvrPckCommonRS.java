/*
 * Decodes and encodes the generic server response on the message server. The shared MsgSvrPckHead
 * fields come first, followed by the request id, result code, two paging shorts, timestamp, owner
 * id and target id.
 */
package com.ralnedor.circle.packages.message;

/**
 * 服务器通用响应包（包类型56）
 */
public class MsgSvrPckCommonRS extends MsgSvrPckHead{

    public long requestId; //请求ID
    public int resultCode; //处理结果码
    public short pageIndex; //分页时当前页
    public short pageSize; //分页时总页数
    public long timestamp; //服务器时间戳
    public long ownerId; //资源拥有者ID
    public long targetId; //资源标识（即请求时业务ID）

    @Override
    public int getServerType() {
        // Reuses the MsgSvrPckHead server type, so the package type returned below is what tells
        // this response apart from its sibling packages.
        return super.getServerType();
    }

    @Override
    public int getPackageType() {
        return 0x38;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();//读取MsgSvrPckHead的字段
        requestId = getInt64();
        resultCode = getInt32();
        pageIndex = getInt16();
        pageSize = getInt16();
        timestamp = getInt64();
        ownerId = getInt64();
        targetId = getInt64();
    }

    @Override
    protected void onPack() {
        // Writing the header first mirrors the super call in onUnPack. Dropping either super call
        // would shift every later field.
        super.onPack();
        putInt64(requestId);
        putInt32(resultCode);
        putInt16(pageIndex);
        putInt16(pageSize);
        putInt64(timestamp);
        putInt64(ownerId);
        putInt64(targetId);
    }
}
