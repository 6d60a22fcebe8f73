/*
 * Handles the result of an approve-all or refuse-all request. On success it empties the list,
 * shows the empty view, sets the title count to 0 and reports the action to the fragment's
 * callback. On failure it only calls the base handler.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

class AddCircleListFragmentBatchAuditCallback extends HttpCallbackEmptyImplements {
    final  AddCircleListFragmentBatchAuditDialogListener outer;

    AddCircleListFragmentBatchAuditCallback(AddCircleListFragmentBatchAuditDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        outer.fragment.users.clear();
        outer.fragment.refreshLayout.setVisibility(View.INVISIBLE);
        outer.fragment.noDataLayout.setVisibility(View.VISIBLE);
        // Only the title is set to 0; totalRecord itself keeps the last loaded value.
        outer.fragment.setTitle(outer.fragment.getString(R.string.addCircleManage001, Integer.valueOf(0)));
        outer.fragment.adapter.notifyDataSetChanged();
        if (outer.fragment.callback != null) {
            // Passes the last loaded totalRecord as the number of applicants affected, since that
            // field is not reset above.
            outer.fragment.callback.onActionDone(outer.operate, outer.fragment.totalRecord);
        }
    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
        super.onFailure(request, exception, response);
    }
}
