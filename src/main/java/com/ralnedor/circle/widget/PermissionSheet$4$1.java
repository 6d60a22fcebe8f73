package com.ralnedor.circle.widget;

import com.ralnedor.circle.room.manager.MicManager;

class PermissionSheet$4$1 implements MicManager.MicOperationCallback {
	final PermissionSheet$4 parent;

	PermissionSheet$4$1(PermissionSheet$4 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess() {
		Toast.showToast("操作成功");
	}

	@Override
	public void onError(int code, String msg) {
		Toast.showToast(msg);
	}
}
