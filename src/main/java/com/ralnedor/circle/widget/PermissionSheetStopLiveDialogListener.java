/*
 * Confirms taking a user off the mic. Any button dismisses the sheet, and only button 1 calls
 * cancelMic on the manager captured when the stop button was clicked.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.room.manager.MicManager;

class PermissionSheetStopLiveDialogListener implements BaseDialog.OnButtonClickListener {
	final PermissionSheet sheet;
	final MicManager manager;

	PermissionSheetStopLiveDialogListener(PermissionSheet sheet, MicManager manager) {
		this.sheet = sheet;
		this.manager = manager;
	}

	@Override
	public void onButtonClick(BaseDialog dialog, int which) {
		sheet.dismissAllowingStateLoss();
		if (which != 1) return;
		manager.cancelMic(new PermissionSheetStopLiveCallback(this));

	}
}
