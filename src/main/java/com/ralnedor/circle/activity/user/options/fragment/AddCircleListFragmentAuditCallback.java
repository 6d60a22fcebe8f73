/*
 * Handles the result of a single approve or refuse request. On success it removes the applicant's
 * row, lowers the total in the title, shows the empty view when nothing is left and reports one
 * action to the fragment's callback. On failure it only redraws the list.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

class AddCircleListFragmentAuditCallback extends HttpCallbackEmptyImplements {
    final  AddCircleListFragmentAuditDialogListener outer;

    AddCircleListFragmentAuditCallback(AddCircleListFragmentAuditDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        super.onResponse(request, response);
        // Removes by index, using the position the dialog listener captured from the row.
        outer.fragment.users.remove(outer.position);
        // The pre-decrement lowers the stored total before it is formatted. For example, a total
        // of 5 becomes 4, and 4 is shown in the title.
        outer.fragment.setTitle(outer.fragment.getString(R.string.addCircleManage001, Integer.valueOf(--outer.fragment.totalRecord)));
        outer.fragment.adapter.notifyDataSetChanged();
        if (outer.fragment.users.size() == 0) {
            outer.fragment.refreshLayout.setVisibility(View.INVISIBLE);
            outer.fragment.noDataLayout.setVisibility(View.VISIBLE);
        }
        outer.fragment.showSnackbar("已成功操作");
        if (outer.fragment.callback != null) {
            // Reports a count of 1, because exactly one applicant was handled.
            outer.fragment.callback.onActionDone(outer.operate, 1);
        }
    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
        super.onFailure(request, exception, response);
        // The list is unchanged, so this only redraws the current rows.
        outer.fragment.adapter.notifyDataSetChanged();
    }
}
