/*
 * Sends a report once a reason is picked in the action sheet that onReportClick opens. It maps the
 * chosen index back into the reason array and adds the room, the target user and the session user
 * as reporter.
 */
package com.ralnedor.circle.widget;

import android.support.v4.app.FragmentActivity;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;

class PermissionSheetReportReasonListener implements ActionSheet.OnActionSelectedListener {
	final PermissionSheet sheet;
	final String[] options;

	PermissionSheetReportReasonListener(PermissionSheet sheet, String[] options) {
		this.sheet = sheet;
		this.options = options;
	}

	@Override
	public void onItemSelected(ActionSheet actionSheet, int idx, Object item) {
		sheet.dismissAllowingStateLoss();
		// A negative index sends nothing, but the sheet has already been dismissed above.
		if (idx >= 0) {
			FragmentActivity activity = sheet.getActivity();
			// The room id falls back to 0 when the host is not a RoomActivity.
			long roomId = 0;
			if (activity instanceof RoomActivity) {
				roomId = ((RoomActivity)activity).getRoomId();
			}
			String reason = options[idx];
			long reporterId = Session.getInstance().getUser().getUid();
			BusinessRequestFactory.reportQuan(roomId, sheet.user.userId, reason, reporterId, null, new PermissionSheetReportCallback(this)).execute();
		}
	}
}
