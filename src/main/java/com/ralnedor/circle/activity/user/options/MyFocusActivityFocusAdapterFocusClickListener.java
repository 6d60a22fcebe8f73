/*
 * Passes a tapped row's follow button to the adapter's toggleFocus for that row's user;
 * MyFocusActivityFocusAdapterFollowCallback handles the server reply.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;

import com.ralnedor.circle.bean.UserBean;

class MyFocusActivityFocusAdapterFocusClickListener implements View.OnClickListener {
    final MyFocusActivity.FocusAdapter adapter;
    final UserBean bean;

    MyFocusActivityFocusAdapterFocusClickListener(MyFocusActivity.FocusAdapter adapter, UserBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

  @Override
  public void onClick(View v)
  {
    this.adapter.toggleFocus(this.bean);
  }
}
