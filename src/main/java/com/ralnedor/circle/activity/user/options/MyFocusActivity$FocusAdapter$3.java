package com.ralnedor.circle.activity.user.options;

import android.text.TextUtils;
import android.view.View;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;

class MyFocusActivity$FocusAdapter$3 implements View.OnClickListener
{
  final MyFocusActivity.FocusAdapter adapter;
  final UserBean bean;

  MyFocusActivity$FocusAdapter$3(MyFocusActivity.FocusAdapter adapter, UserBean bean)
  {
    this.adapter = adapter;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    if (bean.liveRoomId != 0L)
    {
      adapter.activity.historyKey = String.valueOf(Session.getInstance().getUser().getUserId());
      long roomId = bean.liveRoomId;
      if (!TextUtils.isEmpty(adapter.activity.historyKey)) {
        BusinessRequestFactory.getRoomInfo(Long.valueOf(roomId), new MyFocusActivity$FocusAdapter$3$1(this, roomId)).execute();
      }
      RoomActivity.open(bean.liveRoomId, false);
    }
  }
}
