package com.ralnedor.circle.widget;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class PermissionSheet$1$1 extends HttpCallbackEmptyImplements {
	final PermissionSheet$1 parent;

	PermissionSheet$1$1(PermissionSheet$1 parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(MSHttpRequest _request, Object _response) {
		Toast.showToast("举报成功");
	}
}
