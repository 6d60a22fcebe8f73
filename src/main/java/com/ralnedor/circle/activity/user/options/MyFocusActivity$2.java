package com.ralnedor.circle.activity.user.options;

import android.view.ViewTreeObserver;

class MyFocusActivity$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final MyFocusActivity activity;

    MyFocusActivity$2(MyFocusActivity activity) {
        this.activity = activity;
    }

 @Override
 public void onGlobalLayout()
 {
   this.activity.swipeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
   this.activity.swipeLayout.setRefreshing(true);
 }
}
