/*
 * Handles one row's approve button. It records two statistics events, then asks the fragment to
 * confirm passing that applicant, using the row position captured when the row was bound.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.util.StatisticsData;

class AddCircleListFragmentApproveClickListener implements View.OnClickListener {
    final  AddCircleListFragment fragment;
    final  int position;
    final  UserBean user;

    AddCircleListFragmentApproveClickListener(AddCircleListFragment fragment, int position, UserBean user) {
        this.fragment = fragment;
        this.position = position;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        StatisticsData.trackRoomClick("fj_qzmp_jqqq_tg");
        StatisticsData.trackMyView("wd_qz_zjqz_jqqq_tgqq");
        // No request is sent here; it is sent only after the user confirms in the dialog.
        fragment.confirmAudit( position, user, AddCircleListFragment.APPLY_THROUGH);
    }
}
