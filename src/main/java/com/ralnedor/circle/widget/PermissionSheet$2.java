package com.ralnedor.circle.widget;

import android.app.Activity;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;

class PermissionSheet$2 implements BaseDialog.OnButtonClickListener {
	final PermissionSheet sheet;
	final Activity activity;

	PermissionSheet$2(PermissionSheet sheet, Activity activity) {
		this.sheet = sheet;
		this.activity = activity;
	}

	@Override
	public void onButtonClick(BaseDialog dialog, int which) {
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
		((RoomActivity) sheet.getActivity()).getMicManager().cancelMic(new PermissionSheet$2$1(this));
	}

	final void kickFromCircle() {
		sheet.dismissAllowingStateLoss();

		BusinessRequestFactory.kickQuanUser("kick", sheet.user.userId, new PermissionSheet$2$2(this)).execute();
	}
}
