/*
 * Confirms a manager change. Any button dismisses the sheet, and only button 1 sends the opposite
 * role: role 1 sends 0, while 0 or -1 sends 1.
 */
package com.ralnedor.circle.widget;

import com.ralnedor.circle.http.BusinessRequestFactory;

class PermissionSheetManagerDialogListener implements BaseDialog.OnButtonClickListener {
	final PermissionSheet sheet;

	PermissionSheetManagerDialogListener(PermissionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onButtonClick(BaseDialog dialog, int which) {
		sheet.dismissAllowingStateLoss();
		if (which == 1) {
			BusinessRequestFactory.setQuanManager(sheet.user.userId, sheet.user.role == 1 ? 0 : 1,
				new PermissionSheetSetManagerCallback(this)).execute();
		}
	}
}
