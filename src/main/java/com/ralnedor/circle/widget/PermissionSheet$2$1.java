package com.ralnedor.circle.widget;

import com.ralnedor.circle.room.manager.MicManager;

class PermissionSheet$2$1 implements MicManager.MicOperationCallback {
	final PermissionSheet$2 parent;

	PermissionSheet$2$1(PermissionSheet$2 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess() {
		parent.kickFromCircle();
	}

	@Override
	public void onError(int code, String msg) {

	}
}
