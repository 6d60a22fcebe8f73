/*
 * Turns the server's reply for one page of join requests into the state of the owning
 * `AddCircleListFragment`, writing its `totalRecord`, `pageCount` and `users` fields and switching
 * its list and empty views. `onResponse` reads the page, `onFailure` resets the title count to
 * zero, and `onSuccess` ends a pull-to-refresh only for requests made without a loading indicator.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AddCircleListFragmentJoinApplyListCallback extends HttpCallbackEmptyImplements {
    final  AddCircleListFragment fragment;
    final  boolean showLoading;

    AddCircleListFragmentJoinApplyListCallback(AddCircleListFragment fragment, boolean showLoading) {
        this.fragment = fragment;
        this.showLoading = showLoading;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        JSONArray array = ((JSONObject) response).optJSONArray("result");
        fragment.totalRecord = ((JSONObject) response).optInt("totalRecord");
        fragment.pageCount = ((JSONObject) response).optInt("totalPage");
        // An empty `result` array hides the list and shows the no-data view, and leaves `users` as
        // it was.
        if (array.length() == 0) {
            fragment.refreshLayout.setVisibility(View.INVISIBLE);
            fragment.noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // Page 1 starts a fresh list so a refresh drops the old rows, while later pages append
            // to it. For example, 21 requests arrive as 20 rows and then 1 more.
            if (fragment.page == 1) {
                fragment.users = new ArrayList<>();
            }
            for (int i = 0; i < array.length(); i++) {
                UserBean item = new UserBean(array.optJSONObject(i));
                // The signed-in user's own entry is skipped, so a page can add fewer rows than the
                // server sent.
                if (item.userId != Session.getInstance().getUser().getUid()) {
                    fragment.users.add(item);
                }
            }
            fragment.refreshLayout.setVisibility(View.VISIBLE);
            fragment.noDataLayout.setVisibility(View.GONE);
            // Setting the adapter again covers the first load, when the list had no adapter yet.
            fragment.listView.setAdapter(fragment.adapter);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
        super.onFailure(request, exception, response);
        fragment.setTitle(fragment.getString(R.string.addCircleManage001, Integer.valueOf(0)));
    }

    @Override
    public void onSuccess(MSHttpRequest request) {
        super.onSuccess(request);
        // When `showLoading` is false the request came from the refresh layout, so its spinner is
        // stopped here.
        if (!showLoading) {
            fragment.refreshLayout.stopRefreshing();
        }
    }
}
