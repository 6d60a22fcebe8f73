/*
 * Turns a follow-list response into either page rows appended to followList or a replacement
 * recommendList. It also sets the activity's isRecommend flag from the response.
 */
package com.ralnedor.circle.activity.user.options;

import com.ralnedor.circle.bean.Page;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MyFocusActivityFollowListCallback extends HttpCallbackEmptyImplements {
    final MyFocusActivity activity;

    MyFocusActivityFollowListCallback(MyFocusActivity activity) {
        this.activity = activity;
    }

 @Override
 public void onStart(MSHttpRequest request) {}

 @Override
 public void onSuccess(MSHttpRequest request)
 {
   // Ends the pull spinner once the request succeeds.
   if (this.activity.swipeLayout.isRefreshing()) {
     this.activity.swipeLayout.stopRefreshing();
   }
 }

 @Override
 public void onResponse(MSHttpRequest request, Object result)
 {
   if (result != null)
   {
     JSONObject json = (JSONObject)result;
     // True only when the field equals 1; a missing field reads as 0.
     this.activity.isRecommend = (json.optInt("isRecommend") == 1);
     JSONObject object = json.optJSONObject("followlist");
     if (object != null)
     {
       Page page = new Page(object);
       JSONArray array = object.optJSONArray("result");
       if (array != null)
       {
         int count = array.length();
         List<UserBean> list = new ArrayList<>(count);

         Long userId = Session.getInstance().getUser().getUid();
         for (int i = 0; i < count; i++)
         {
           JSONObject item = array.optJSONObject(i);
           UserBean user = new UserBean(item);
           // Drops the signed-in user from the rows; userId is unboxed with longValue so the ids
           // are compared by value.
           if (user.userId != userId.longValue()) {
             list.add(user);
           }
         }
         // A recommend response replaces the recommendations and sets the title count to 0. A
         // normal response appends to followList, so a refresh must clear it first, and takes
         // totalCount for load-more from the page data.
         if (this.activity.isRecommend)
         {
           this.activity.recommendList.clear();
           this.activity.recommendList.addAll(list);
           this.activity.totalRecord = 0;
         }
         else
         {
           this.activity.totalRecord = object.optInt("totalRecord");
           this.activity.followList.addAll(list);
           this.activity.totalCount = page.totalRecord;
         }
       }
     }
   }
 }

 /**
  * Both lists are redrawn from here, which also updates the title through the notify override.
  */
 @Override
 public void onCancel(MSHttpRequest request)
 {
   this.activity.focusAdapter.notifyDataSetChanged();
   this.activity.recommendAdapter.notifyDataSetChanged();
 }
}
