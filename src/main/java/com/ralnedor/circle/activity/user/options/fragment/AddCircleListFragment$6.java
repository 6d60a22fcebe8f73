package com.ralnedor.circle.activity.user.options.fragment;

import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.BaseDialog;

class AddCircleListFragment$6 implements BaseDialog.OnButtonClickListener {
    final  AddCircleListFragment fragment;
    final  int position;
    final  long circleId;

    AddCircleListFragment$6(AddCircleListFragment fragment, int position, long circleId) {
        this.fragment = fragment;
        this.position = position;
        this.circleId = circleId;
    }

    @Override
    public void onButtonClick(BaseDialog dialog, int which) {
        switch (which) {
            case 1: {
                BusinessRequestFactory.applyAllJoinQuan(true, position, Long.valueOf(circleId), new AddCircleListFragment$6$1(this)).execute();
                return;
            }
            default: {
                return;
            }
        }
    }
}
