/*
 * Applies a follow change made in the audience dialog to followList and totalRecord, then redraws
 * the followed list.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AudienceDialog;

class MyFocusActivityFocusAdapterFocusStateListener
  implements AudienceDialog.OnFocusStateChangedListener
{
  final MyFocusActivity.FocusAdapter adapter;
  final UserBean bean;

  MyFocusActivityFocusAdapterFocusStateListener(MyFocusActivity.FocusAdapter adapter, UserBean bean)
  {
    this.adapter = adapter;
    this.bean = bean;
  }

  @Override
  public void onFocusStateChanged(boolean onFocus)
  {
    // An unfollow removes the bean and lowers the count; if that empties the list, the swipe
    // layout is put into refreshing state.
    if (!onFocus)
    {
      adapter.activity.followList.remove(bean);

      adapter.activity.totalRecord--;
      if (adapter.activity.followList.size() == 0) {
        adapter.activity.swipeLayout.setRefreshing(true);
      }
      
    }
    else {
      // In recommend mode, a follow also marks the bean followed, leaves recommend mode and
      // records a statistics view.
      if (adapter.activity.isRecommend)
      {
        bean.setFollowed(true);
        adapter.activity.isRecommend = false;
        StatisticsData.trackMyView("wd_gz_tj_gz");
      }
      // The contains check keeps a user already listed from being added or counted twice.
      if (!adapter.activity.followList.contains(bean))
      {
        adapter.activity.followList.add(bean);

        adapter.activity.totalRecord++;
      }
    }
    adapter.activity.focusAdapter.notifyDataSetChanged();
  }
}
