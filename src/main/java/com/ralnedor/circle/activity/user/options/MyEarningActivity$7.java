package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.foundation.app.ActivityManager;

class MyEarningActivity$7 implements BaseDialog.OnButtonClickListener {
    final  MyEarningActivity activity;

    MyEarningActivity$7(MyEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int clickParam) {
        switch(clickParam) {
            default:
                break;
            case 5:
                ActivityManager.getInstance().startActivity(".activity.user.options.BindMobile");
        }

    }
}
