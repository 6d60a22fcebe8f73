package com.ralnedor.circle.activity.user.options.fragment;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.BaseDialog;

class AddCircleListFragmentAuditDialogListener implements BaseDialog.OnButtonClickListener {
    final  AddCircleListFragment fragment;
    final  int position;
    final  int operate;

    AddCircleListFragmentAuditDialogListener(AddCircleListFragment fragment, int position, int operate) {
        this.fragment = fragment;
        this.position = position;
        this.operate = operate;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        switch (which) {
            case 1: {
                BusinessRequestFactory.applyJoinQuan(true, Long.valueOf(fragment.users.get(position).userId),
                        Long.valueOf(Session.getInstance().getUser().getQuanId()), operate, new AddCircleListFragmentAuditCallback(this)).execute();
                return;
            }
            default: {
                return;
            }
        }
    }
}
