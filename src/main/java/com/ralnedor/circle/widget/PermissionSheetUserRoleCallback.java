/*
 * Records the role lookup result on the sheet's user and then enables and labels the manager
 * button.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class PermissionSheetUserRoleCallback extends HttpCallbackEmptyImplements {
	final PermissionSheet sheet;

	PermissionSheetUserRoleCallback(PermissionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onResponse(MSHttpRequest request, Object response) {
		if (response instanceof JSONObject) {
			// A response without a "role" key gives -1.
			sheet.user.role = ((JSONObject) response).optInt("role", -1);
			// A role of 0 keeps the button disabled. A role of 1 enables it with the cancel label,
			// while 2 or -1 enable it with the set label. The null check skips views that are
			// already unbound.
			if (sheet.user.role != 0 && sheet.btnPermissionManager != null) {
				sheet.btnPermissionManager.setEnabled(true);
				sheet.btnPermissionManager.setText(sheet.user.role == 1 ? sheet.strCancelManager : sheet.strSetManager);
			}
		}
	}
}
