package com.ralnedor.circle.widget;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class PermissionSheet$3$1 extends HttpCallbackEmptyImplements {
	final PermissionSheet$3 parent;

	PermissionSheet$3$1(PermissionSheet$3 parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(MSHttpRequest _request, Object _response) {
		Toast.showToast(R.string.circleMemberManage019);
	}
}
