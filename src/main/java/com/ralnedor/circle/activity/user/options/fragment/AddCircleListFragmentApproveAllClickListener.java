/*
 * Handles the approve-all button. It opens the batch confirmation dialog for passing every
 * applicant in the given circle, and records a statistics event.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.util.StatisticsData;

class AddCircleListFragmentApproveAllClickListener implements View.OnClickListener {
    final  AddCircleListFragment fragment;
    final  Long circleId;

    AddCircleListFragmentApproveAllClickListener(AddCircleListFragment fragment, Long circleId) {
        this.fragment = fragment;
        this.circleId = circleId;
    }

    @Override
    public void onClick(View v) {
        // Unboxing requires circleId to be non-null when the button is tapped.
        fragment.confirmBatchAudit( AddCircleListFragment.APPLY_BATCH_THROUGH, circleId.longValue());
        StatisticsData.trackMyView("wd_qz_zjqz_jqqq_qbtg");
    }
}
