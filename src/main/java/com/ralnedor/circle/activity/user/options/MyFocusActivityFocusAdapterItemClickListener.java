/*
 * When the tapped row's user is live, opens their room. Before that it asks for the room's info so
 * the room can be saved to browsing history under the current user's id.
 */
package com.ralnedor.circle.activity.user.options;

import android.text.TextUtils;
import android.view.View;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;

class MyFocusActivityFocusAdapterItemClickListener implements View.OnClickListener
{
  final MyFocusActivity.FocusAdapter adapter;
  final UserBean bean;

  MyFocusActivityFocusAdapterItemClickListener(MyFocusActivity.FocusAdapter adapter, UserBean bean)
  {
    this.adapter = adapter;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    // Rows with liveRoomId 0 do nothing when tapped.
    if (bean.liveRoomId != 0L)
    {
      adapter.activity.historyKey = String.valueOf(Session.getInstance().getUser().getUserId());
      long roomId = bean.liveRoomId;
      if (!TextUtils.isEmpty(adapter.activity.historyKey)) {
        BusinessRequestFactory.getRoomInfo(Long.valueOf(roomId), new MyFocusActivityFocusAdapterRoomInfoCallback(this, roomId)).execute();
      }
      // The room opens without waiting for the room-info reply.
      RoomActivity.open(bean.liveRoomId, false);
    }
  }
}
