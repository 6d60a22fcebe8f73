/*
 * Shows a fixed success toast when the report request sent by PermissionSheetReportReasonListener
 * gets a response. Only onResponse is overridden.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class PermissionSheetReportCallback extends HttpCallbackEmptyImplements {
	final PermissionSheetReportReasonListener parent;

	PermissionSheetReportCallback(PermissionSheetReportReasonListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(MSHttpRequest _request, Object _response) {
		Toast.showToast("举报成功");
	}
}
