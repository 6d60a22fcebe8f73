/*
 * Reports the result of taking a user off the mic: a fixed toast on success, or the message
 * MicManager returns on error.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.room.manager.MicManager;

class PermissionSheetStopLiveCallback implements MicManager.MicOperationCallback {
	final PermissionSheetStopLiveDialogListener parent;

	PermissionSheetStopLiveCallback(PermissionSheetStopLiveDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess() {
		Toast.showToast("操作成功");
	}

	@Override
	public void onError(int code, String msg) {
		Toast.showToast(msg);
	}
}
