/*
 * Tapping the go-home hint posts an event asking the main screen to select its home tab, then
 * closes this screen.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.MainActivity;

import org.greenrobot.eventbus.EventBus;

class MyFocusActivityHomeClickListener implements View.OnClickListener {
    final MyFocusActivity activity;

    MyFocusActivityHomeClickListener(MyFocusActivity activity) {
        this.activity = activity;
    }

 @Override
 public void onClick(View v)
 {
   //跳到首页
   EventBus.getDefault().post(new MainActivity.CheckTabEvent(R.id.radioHome));
   this.activity.finish();
 }
}
