/*
 * Puts the swipe layout into refreshing state once, after its first layout. The listener removes
 * itself first because global layout fires again on every later layout pass.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.ViewTreeObserver;

class MyFocusActivityInitialRefreshLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MyFocusActivity activity;

    MyFocusActivityInitialRefreshLayoutListener(MyFocusActivity activity) {
        this.activity = activity;
    }

 @Override
 public void onGlobalLayout()
 {
   this.activity.swipeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
   this.activity.swipeLayout.setRefreshing(true);
 }
}
