/*
 * Continues a circle removal after the target leaves the mic: kickFromCircle runs only on a
 * successful cancelMic.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.room.manager.MicManager;

class PermissionSheetKickCancelMicCallback implements MicManager.MicOperationCallback {
	final PermissionSheetKickCircleDialogListener parent;

	PermissionSheetKickCancelMicCallback(PermissionSheetKickCircleDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess() {
		parent.kickFromCircle();
	}

	@Override
	public void onError(int code, String msg) {

	}
}
