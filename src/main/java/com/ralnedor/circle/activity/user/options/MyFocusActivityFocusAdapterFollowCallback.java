/*
 * Handles the server reply to a follow-button tap by updating followList, totalRecord and the
 * followed list view.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class MyFocusActivityFocusAdapterFollowCallback extends HttpCallbackEmptyImplements
{
  final MyFocusActivity.FocusAdapter adapter;
  final UserBean bean;

  MyFocusActivityFocusAdapterFollowCallback(MyFocusActivity.FocusAdapter adapter, UserBean bean)
  {
    this.adapter = adapter;
    this.bean = bean;
  }

  @Override
  public void onResponse(MSHttpRequest request, Object result)
  {
    // The activity-wide isRecommend flag picks the branch. In recommend mode the bean is marked
    // followed, added and counted, and the flag is cleared, so the next tap on any row takes the
    // removal branch.
    if (adapter.activity.isRecommend)
    {
      bean.setFollowed(true);
      adapter.activity.followList.add(bean);
      adapter.activity.totalRecord++;
      adapter.activity.isRecommend = false;
      adapter.activity.focusAdapter.notifyDataSetChanged();
      StatisticsData.trackMyView("wd_gz_gz");
    }
    else
    {
      // Removing the last follow puts the swipe layout into refreshing state.
      adapter.activity.followList.remove(bean);

      adapter.activity.totalRecord--;
      if (adapter.activity.followList.size() == 0) {
        adapter.activity.swipeLayout.setRefreshing(true);
      }
      adapter.activity.focusAdapter.notifyDataSetChanged();
      StatisticsData.trackMyView("wd_gz_qxgz");
    }
  }
}
