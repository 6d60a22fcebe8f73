/*
 * Callback for a mic application: on success it shows a fixed string resource as a toast, and on
 * error it shows the message passed in, ignoring the error code.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.Toast;

class LiveButtonManagerApplyMicCallback implements MicManager.MicOperationCallback {
    final LiveButtonManager manager;

    LiveButtonManagerApplyMicCallback(LiveButtonManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        Toast.showToast(R.string.room_046);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Toast.showToast(errorMessage);
    }
}
