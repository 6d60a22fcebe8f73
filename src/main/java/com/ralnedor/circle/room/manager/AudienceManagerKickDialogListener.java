/*
 * Dialog listener that, on button 1, sends a type 2 general request against the selected user,
 * with time fixed at 1800 and a black-user record attached as extra.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckBlackUserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.widget.BaseDialog;

class AudienceManagerKickDialogListener implements BaseDialog.OnButtonClickListener {
    final AudienceManager manager;
    final UserInfo userInfo;

    AudienceManagerKickDialogListener(AudienceManager manager, UserInfo userInfo) {
        this.manager = manager;
        this.userInfo = userInfo;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        // Any other button index sends nothing.
        if (which == 1) {
            RlsSvrPckGeneralRQ request = new RlsSvrPckGeneralRQ((short) 2);
            // The sender is the manager's own nick, and userId and receiver identify the target.
            request.sender = this.manager.selfInfo.nick;
            request.time = 1800L;
            request.userId = this.userInfo.userId;
            request.receiver = this.userInfo.nick;
            // The record carries flag 1 and a fixed reason string.
            RlsSvrPckBlackUserInfo info = new RlsSvrPckBlackUserInfo();
            info.flag = 1;
            info.reason = "~";
            request.extra = info;
            this.manager.roomActivity.getUserServer().sendWithSerial(request);
        }
    }
}
