/*
 * Button listener for the forced-disconnect dialog. It clears the manager's dialog field first.
 * Button 0 then opens the login page, and any other index resets the session user and starts an
 * automatic login with false and null.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.BaseDialog;

//方法里面引用特性类的一个变量
class  RoomExceptionManagerForceDisconnectDialogListener implements BaseDialog.OnButtonClickListener {
    final RoomExceptionManager manager;

    RoomExceptionManagerForceDisconnectDialogListener(RoomExceptionManager roomexceptionmanager) {
        this.manager = roomexceptionmanager;
    }

    @Override
    public void onButtonClick(BaseDialog basedialog, int i) {
        manager.dialog = null;
        if (i == 0) {
            LoginManager.openLoginPage();
            return;
        } else {
            Session.getInstance().getUser().reset();
            LoginManager.autoLogin(false, null);
            return;
        }
    }
}
