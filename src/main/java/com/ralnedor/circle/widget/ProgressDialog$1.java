package com.ralnedor.circle.widget;

import android.view.View;

class ProgressDialog$1 implements android.view.View.OnClickListener {

     
    ProgressDialog$1(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    
    public void onClick(View view) {
        dialog.onCancel(dialog.getDialog());
        dialog.dismissSafely();
    }

    final ProgressDialog dialog;
}
