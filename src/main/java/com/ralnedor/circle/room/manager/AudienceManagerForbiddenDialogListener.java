/*
 * Dialog listener that, on button 1, sends a type 9 general request naming the selected user, with
 * the manager's own nick as sender.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.widget.BaseDialog;

class AudienceManagerForbiddenDialogListener implements BaseDialog.OnButtonClickListener {
    final AudienceManager manager;
    final UserInfo userInfo;

    AudienceManagerForbiddenDialogListener(AudienceManager manager, UserInfo userInfo) {
        this.manager = manager;
        this.userInfo = userInfo;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        // Any other button index sends nothing.
        if (which == 1) {
            RlsSvrPckGeneralRQ request = new RlsSvrPckGeneralRQ((short) 9);
            request.sender = this.manager.selfInfo.nick;
            // toggles the user's current state
            long flag = 1;
            if (this.userInfo.isMuted()) {
                flag = 0;
            }
            // The flag is carried in sessionId: a muted user yields 0 and any other user yields 1.
            request.sessionId = flag;
            request.userId = this.userInfo.userId;
            request.receiver = this.userInfo.nick;
            // sendWithSerial goes through the room activity's user server, so roomActivity must be
            // non-null here.
            this.manager.roomActivity.getUserServer().sendWithSerial(request);
        }
    }
}
