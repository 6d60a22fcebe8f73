/*
 * Reports the result of a cancel-mic action started from the list adapter. onSuccess shows a fixed
 * toast, and onError shows the errorMessage it receives. Neither method uses the stored adapter.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.Toast;

class MenuManagerMyListAdapterCancelMicCallback implements MicManager.MicOperationCallback {
    final MenuManager.MyListAdapter adapter;

    MenuManagerMyListAdapterCancelMicCallback(MenuManager.MyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        Toast.showToast("\u64cd\u4f5c\u6210\u529f");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Toast.showToast(errorMessage);
    }
}
