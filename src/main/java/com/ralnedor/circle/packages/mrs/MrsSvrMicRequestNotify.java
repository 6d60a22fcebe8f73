/*
 * Decodes a notice that a user has asked for a mic slot in a room. It reads the room and applicant
 * ids, the slot index and the request type, then two nested objects in order: capacity info, then
 * nickname.
 */
package com.ralnedor.circle.packages.mrs;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserNick;
import com.ralnedor.tcp.PackageModel;

/**
 * 麦位上麦申请通知
 */
public class MrsSvrMicRequestNotify extends PackageModel {

    public long roomId; //当前房间ID
    public long applicantId; //申请人ID
    public int micIndex; //麦位索引
    public int requestType; //上麦方式
    /**
     * Created with the instance so that onUnPack has existing objects to pass to getObjectModel.
     */
    public UserCapacityInfo capacityInfo = new UserCapacityInfo(); //用户能力信息
    // -- 嵌套类型：用户昵称 --
    public UserNick applicantNick = new UserNick();

    @Override
    public int getServerType() {
        // Uses the same server type as MrsSvrPckPackageHead, even though this class extends
        // PackageModel directly.
        return 0x528;
    }

    @Override
    public int getPackageType() {
        return 0x135;
    }

    @Override
    protected void onUnPack() {
        roomId = getInt64();
        applicantId = getInt64();
        micIndex = getInt32();
        requestType = getInt32();
        getObjectModel(0, capacityInfo);
        getObjectModel(0, applicantNick);
    }

    @Override
    protected void onPack() {

    }
}
