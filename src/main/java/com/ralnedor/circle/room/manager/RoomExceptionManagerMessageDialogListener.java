/*
 * Button listener for message dialogs that behaves like the error listener: any button finishes
 * the attached activity, then clears the manager's dialog field.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.BaseDialog;

class RoomExceptionManagerMessageDialogListener implements BaseDialog.OnButtonClickListener {
    final RoomExceptionManager manager;

    RoomExceptionManagerMessageDialogListener(RoomExceptionManager roomexceptionmanager) {
        this.manager = roomexceptionmanager;
    }

    @Override
    public void onButtonClick(BaseDialog basedialog, int i) {
        if (manager.activity != null) {
            manager.activity.finish();
        }

        manager.dialog = null;
    }
}
