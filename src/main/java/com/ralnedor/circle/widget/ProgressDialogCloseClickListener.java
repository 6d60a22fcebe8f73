/*
 * Reports a cancel through the dialog's onCancel with its Dialog, then removes it with
 * dismissSafely, so the cancel listener runs first.
 */
package com.ralnedor.circle.widget;

import android.view.View;

class ProgressDialogCloseClickListener implements android.view.View.OnClickListener {

     
    ProgressDialogCloseClickListener(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    
    public void onClick(View view) {
        dialog.onCancel(dialog.getDialog());
        dialog.dismissSafely();
    }

    final ProgressDialog dialog;
}
