/*
 * Shows the circleMemberManage019 toast when the manager change responds. The role on the sheet's
 * UserBean is left unchanged here.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class PermissionSheetSetManagerCallback extends HttpCallbackEmptyImplements {
	final PermissionSheetManagerDialogListener parent;

	PermissionSheetSetManagerCallback(PermissionSheetManagerDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(MSHttpRequest _request, Object _response) {
		Toast.showToast(R.string.circleMemberManage019);
	}
}
