/*
 * Saves a fetched live room to browsing history under the activity's historyKey, which the item
 * click listener sets just before making this request.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class MyFocusActivityFocusAdapterRoomInfoCallback extends HttpCallbackEmptyImplements
{
  final MyFocusActivityFocusAdapterItemClickListener outer;
  final long roomId;

  MyFocusActivityFocusAdapterRoomInfoCallback(MyFocusActivityFocusAdapterItemClickListener outer, long roomId)
  {
    this.outer = outer;
    this.roomId = roomId;
  }

  @Override
  public void onResponse(MSHttpRequest request, Object result)
  {
    // A null result saves nothing.
    if (result != null)
    {
      JSONObject json = (JSONObject)result;
      CircleBean circle = new CircleBean(json);
      // The room id as a string is the lookup key: an entry for a room already seen is updated,
      // and a new room is added.
      String key = String.valueOf(roomId);
      if (outer.adapter.activity.scanHistoryDao.hasScanned(outer.adapter.activity.historyKey, key)) {
        outer.adapter.activity.scanHistoryDao.updateScan(outer.adapter.activity.historyKey, circle);
      }
      else {
        outer.adapter.activity.scanHistoryDao.addScan(outer.adapter.activity.historyKey, circle);
      }
    }
  }
}
