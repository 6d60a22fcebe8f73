/*
 * Button listener for the mic confirmation dialog: index 1 cancels the user's mic with no
 * callback, and every other index does nothing.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.BaseDialog;

class LiveButtonManagerConfirmDialogListener implements BaseDialog.OnButtonClickListener {
    final LiveButtonManager manager;

    LiveButtonManagerConfirmDialogListener(LiveButtonManager manager) {
        this.manager = manager;
    }

    @Override
    public void onButtonClick(BaseDialog paramBaseDialog1, int paramInt) {
        switch (paramInt) {
            case 1:
                this.manager.activity.getMicManager().cancelMic(null);
                break;
            default:
                break;
        }
    }
}
