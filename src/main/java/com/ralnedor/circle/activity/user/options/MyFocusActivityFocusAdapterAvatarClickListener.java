/*
 * On an avatar tap, records a statistics view when the activity is in recommend mode, then opens
 * the audience dialog for that row's user through the adapter.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.util.StatisticsData;

class MyFocusActivityFocusAdapterAvatarClickListener implements View.OnClickListener
{
  final MyFocusActivity.FocusAdapter adapter;
  final UserBean bean;

  MyFocusActivityFocusAdapterAvatarClickListener(MyFocusActivity.FocusAdapter adapter, UserBean bean)
  {
    this.adapter = adapter;
    this.bean = bean;
  }

  @Override
  public void onClick(View v)
  {
    if (adapter.activity.isRecommend) {
      StatisticsData.trackMyView("wd_gz_tjtx");
    }
    adapter.showFocusDialog(bean);
  }
}
