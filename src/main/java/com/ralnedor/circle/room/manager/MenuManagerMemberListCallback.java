/*
 * Handles the paged member-list HTTP request for a MenuManager and writes its results straight
 * into that manager's fields. onStart sets noMoreData to true and onFinish sets it back to false,
 * so the flag is true only between those two calls. onResponse parses one page: it appends each
 * entry to memberList as a UserBean and advances pageIndex. onSuccess stops the pull-to-refresh
 * spinner if it is still running.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class MenuManagerMemberListCallback extends HttpCallbackEmptyImplements {
    final MenuManager menuManager;

    MenuManagerMemberListCallback(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void onFinish(MSHttpRequest request) {
        menuManager.noMoreData = false;
    }

    @Override
    public void onStart(MSHttpRequest request) {
        menuManager.noMoreData = true;
    }

    @Override
    public void onSuccess(MSHttpRequest request) {
        if (menuManager.swipeLayout != null && menuManager.swipeLayout.isRefreshing()) {
            menuManager.swipeLayout.stopRefreshing();
        }
    }

    @Override
    public void onResponse(MSHttpRequest request, Object data) {
        // radioGroup is null once the views are unbound, so a response that arrives after unbind
        // is ignored. Data that is not a JSONObject is ignored as well.
        if (menuManager.radioGroup != null && (data instanceof JSONObject)) {
            JSONObject rootObject = (JSONObject) data;
            // optInt gives 0 when totalRecord is absent, and that value is stored in selectedTab.
            menuManager.selectedTab = rootObject.optInt("totalRecord");
            JSONArray resultArray = rootObject.optJSONArray("result");
            if (resultArray != null) {
                int length = resultArray.length();
                // An empty page shows a toast and leaves pageIndex unchanged, so the next request
                // asks for the same page again.
                if (length == 0) {
                    Toast.showToast("\u5df2\u52a0\u8f7d\u6240\u6709\u6210\u5458");
                } else {
                    // pageIndex goes up by one for each non-empty page, whatever its size. For
                    // example, a page of 20 entries raises it from 2 to 3.
                    menuManager.pageIndex++;
                    UserBean userBean;
                    for (int i = 0; i < length; i++) {
                        userBean = new UserBean(resultArray.optJSONObject(i));
                        menuManager.memberList.add(userBean);
                    }
                    // memberList grows whichever tab is checked, but the adapter is notified only
                    // while the member tab is shown.
                    if (menuManager.radioGroup.getCheckedRadioButtonId() == R.id.radioMember) {
                        menuManager.listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
