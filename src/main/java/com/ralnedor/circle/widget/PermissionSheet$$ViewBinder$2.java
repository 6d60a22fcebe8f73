/*
 * Forwards clicks to PermissionSheet.onForbiddenClick. The binder attaches it to the forbidden
 * button, and the ButterKnife DebouncingOnClickListener base filters rapid repeat clicks before
 * doClick runs.
 */
package com.ralnedor.circle.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PermissionSheet$$ViewBinder$2 extends DebouncingOnClickListener {
	final PermissionSheet$$ViewBinder binder;
	final PermissionSheet sheet;

	PermissionSheet$$ViewBinder$2(PermissionSheet$$ViewBinder binder, PermissionSheet sheet) {
		this.binder = binder;
		this.sheet = sheet;
	}

	@Override
	public void doClick(View view) {
		sheet.onForbiddenClick();
	}
}
