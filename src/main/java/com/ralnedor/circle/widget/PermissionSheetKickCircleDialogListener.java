/*
 * Handles the confirmation for removing a user from the circle. If the user currently holds the
 * mic in the hosting RoomActivity, it cancels the mic first and lets
 * PermissionSheetKickCancelMicCallback finish the removal. Otherwise it removes the user
 * immediately.
 */
package com.ralnedor.circle.widget;

import android.app.Activity;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;

class PermissionSheetKickCircleDialogListener implements BaseDialog.OnButtonClickListener {
	final PermissionSheet sheet;
	final Activity activity;

	PermissionSheetKickCircleDialogListener(PermissionSheet sheet, Activity activity) {
		this.sheet = sheet;
		this.activity = activity;
	}

	@Override
	public void onButtonClick(BaseDialog dialog, int which) {
		// Only button index 1 acts, and any other button leaves the sheet open.
		if (which != 1) return;
		// 踢除
		if (activity instanceof RoomActivity && ((RoomActivity) activity).getMicManager().getMicState().micUserId == sheet.user.userId) {
			kickFromMic();
		}
		else {
			kickFromCircle();
		}
	}

	private void kickFromMic() {
		((RoomActivity) sheet.getActivity()).getMicManager().cancelMic(new PermissionSheetKickCancelMicCallback(this));
	}

	final void kickFromCircle() {
		sheet.dismissAllowingStateLoss();

		BusinessRequestFactory.kickQuanUser("kick", sheet.user.userId, new PermissionSheetKickCircleCallback(this)).execute();
	}
}
