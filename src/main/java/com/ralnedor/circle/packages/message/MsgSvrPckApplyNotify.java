/*
 * Decodes an incoming application notice. onUnPack reads the circle and applicant ids, the apply
 * type, and then a length-prefixed reason string. onPack adds no body fields.
 */
package com.ralnedor.circle.packages.message;

import com.ralnedor.tcp.PackageModel;

/**
 * 申请通知包（包类型60）
 */
public class MsgSvrPckApplyNotify extends PackageModel {

    public long circleId; //所属圈子ID
    public long applicantId; //申请人ID
    public int applyType; //申请类型
    public String applyReason; //申请理由

    @Override
    public int getServerType() {
        return 0x4E3;
    }

    @Override
    public int getPackageType() {
        return 0x3C;
    }

    @Override
    protected void onUnPack() {
        circleId = getInt64();
        applicantId = getInt64();
        applyType = getInt32();
        // The reason string is the last field and carries its own length prefix, so no field may
        // be read after it unless the sender also adds one.
        applyReason = getStringFromLength(0);
    }

    @Override
    protected void onPack() {
    }

}
