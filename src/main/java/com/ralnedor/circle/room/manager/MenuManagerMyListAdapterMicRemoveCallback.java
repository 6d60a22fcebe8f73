/*
 * Reports the result of a mic-remove action from the list adapter. Success shows a fixed toast and
 * an error shows the errorMessage passed in. The adapter is kept but not read.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.widget.Toast;

class MenuManagerMyListAdapterMicRemoveCallback implements MicManager.MicOperationCallback {
    final MenuManager.MyListAdapter adapter;

    MenuManagerMyListAdapterMicRemoveCallback(MenuManager.MyListAdapter adapter) {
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
