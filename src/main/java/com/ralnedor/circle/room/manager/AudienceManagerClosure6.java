package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckBlackUserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.widget.BaseDialog;

class AudienceManagerClosure6 implements BaseDialog.OnButtonClickListener {
    final AudienceManager manager;
    final UserInfo userInfo;

    AudienceManagerClosure6(AudienceManager manager, UserInfo userInfo) {
        this.manager = manager;
        this.userInfo = userInfo;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        if (which == 1) {
            RlsSvrPckGeneralRQ request = new RlsSvrPckGeneralRQ((short) 2);
            request.operatorInfo.userId = this.manager.selfInfo.baseInfo.userId;
            request.param = 1800L;
            request.targetUserId = this.userInfo.userId;
            request.targetNickname = this.userInfo.nickname;
            RlsSvrPckBlackUserInfo info = new RlsSvrPckBlackUserInfo();
            info.type = 1;
            info.reason = "~";
            request.blackUserInfo = info;
            this.manager.roomActivity.getRoomClient().sendRequest(request);
        }
    }
}
