/*
 * Handles a button press on the network alert dialog for the mic manager.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.BaseDialog;

class MicManagerNetworkAlertDialogListener implements BaseDialog.OnButtonClickListener {
    final MicManager micManager;

    MicManagerNetworkAlertDialogListener(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int button) {
        // Only button 1 has an effect. It turns onlyWifiPlay off and writes that value to the
        // state machine under OnlyWifiPlay. Any other button leaves both the field and the stored
        // value unchanged.
        if (1 == button) {
            micManager.onlyWifiPlay = false;
            micManager.stateMachine.edit().put("OnlyWifiPlay", micManager.onlyWifiPlay).apply();
        }
    }
}
