/*
 * Receives the button press from the batch confirmation dialog. For button index 1 it sends one
 * request that applies operate to every applicant in circleId, and it attaches a callback that
 * clears the fragment's list when the request succeeds.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.BaseDialog;

class AddCircleListFragmentBatchAuditDialogListener implements BaseDialog.OnButtonClickListener {
    final  AddCircleListFragment fragment;
    final  int operate;
    final  long circleId;

    AddCircleListFragmentBatchAuditDialogListener(AddCircleListFragment fragment, int operate, long circleId) {
        this.fragment = fragment;
        this.operate = operate;
        this.circleId = circleId;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        // Index 1 sends the request; any other index returns without doing anything, so the list
        // stays as it is.
        switch (which) {
            case 1: {
                BusinessRequestFactory.applyAllJoinQuan(true, operate, Long.valueOf(circleId), new AddCircleListFragmentBatchAuditCallback(this)).execute();
                return;
            }
            default: {
                return;
            }
        }
    }
}
