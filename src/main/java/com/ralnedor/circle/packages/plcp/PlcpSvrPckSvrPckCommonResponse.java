/*
 * Encodes and decodes the generic response for this server. The PlcpSvrPckPackHead fields come
 * first, then the request and circle ids, result code, an optional sub code, page index, total
 * count, owner id and target id.
 */
package com.ralnedor.circle.packages.plcp;

/**
 * 服务器通用响应包（包类型102）
 */
public class PlcpSvrPckSvrPckCommonResponse extends PlcpSvrPckPackHead{

    public long requestId; //请求标识
    public long circleId; //所属圈子ID
    public int resultCode; //处理结果码
    public short subCode; //子错误码（仅resultCode为0时传输）
    public short pageIndex; //当前页
    public long totalCount; //总记录数
    public long ownerId; //资源拥有者ID
    public long targetId; //请求时业务ID


    @Override
    public int getServerType() {
        return 0xca;
    }

    @Override
    public int getPackageType() {
        return 0x66;
    }


    @Override
    protected void onPack() {
        super.onPack();
        putInt64(requestId);
        putInt64(circleId);
        putInt32(resultCode);
        // subCode is sent only when resultCode is 0. For result 7, for example, pageIndex follows
        // the result code directly, so both sides must apply the same test or every later field
        // shifts.
        if (resultCode == 0){
            putInt16(subCode);
        }
        putInt16(pageIndex);

        putInt64(totalCount);
        putInt64(ownerId);
        putInt64(targetId);
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();//读取PlcpSvrPckPackHead的字段
        requestId = getInt64();
        circleId = getInt64();
        resultCode = getInt32();
        if (resultCode == 0){
            subCode = getInt16();
        }
        pageIndex = getInt16();

        totalCount = getInt64();
        ownerId = getInt64();
        targetId = getInt64();
    }
}
