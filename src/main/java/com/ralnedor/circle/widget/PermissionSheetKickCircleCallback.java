/*
 * Shows a toast when the circle-removal request responds, formatting the user's nick into
 * circleMemberManage013. The nick is read through the sheet when the response arrives.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class PermissionSheetKickCircleCallback extends HttpCallbackEmptyImplements {
	final PermissionSheetKickCircleDialogListener parent;

	PermissionSheetKickCircleCallback(PermissionSheetKickCircleDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(MSHttpRequest _request, Object _response) {
		Toast.showToast(Application.getInstance().getString(R.string.circleMemberManage013, parent.sheet.user.nick));
	}
}
