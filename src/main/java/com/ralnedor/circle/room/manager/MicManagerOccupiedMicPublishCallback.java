/*
 * Handles the result of publishing on an occupied mic. Success sets CanPublish to true in the
 * state machine and applies the edit. An error shows the given errorMessage as a toast.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.Toast;

class MicManagerOccupiedMicPublishCallback implements MicManager.MicOperationCallback {
    final MicManager micManager;

    MicManagerOccupiedMicPublishCallback(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void onSuccess() {
        micManager.stateMachine.edit().put("CanPublish", true).apply();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Toast.showToast(errorMessage);
    }
}
