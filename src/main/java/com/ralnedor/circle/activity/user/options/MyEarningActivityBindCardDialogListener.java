/*
 * Handles button clicks for the dialog built in showBindCardDialog. A click parameter of 5 opens
 * the BindMobile screen, and any other value does nothing.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.foundation.app.ActivityManager;

class MyEarningActivityBindCardDialogListener implements BaseDialog.OnButtonClickListener {
    final  MyEarningActivity activity;

    MyEarningActivityBindCardDialogListener(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int clickParam) {
        // The default label is listed first, but the switch still routes 5 to its own case.
        switch(clickParam) {
            default:
                break;
            case 5:
                ActivityManager.getInstance().startActivity(".activity.user.options.BindMobile");
        }

    }
}
