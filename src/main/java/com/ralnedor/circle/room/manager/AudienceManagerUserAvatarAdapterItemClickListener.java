/*
 * Click listener for one avatar item that opens the user options dialog for that item's mic
 * sequence user, using the manager held by the adapter.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.room.bean.MicSequenceUserInfo;

class AudienceManagerUserAvatarAdapterItemClickListener implements View.OnClickListener {
    final AudienceManager.UserAvatarAdapter adapter;
    final MicSequenceUserInfo info;

    AudienceManagerUserAvatarAdapterItemClickListener(AudienceManager.UserAvatarAdapter adapter, MicSequenceUserInfo micSequenceUserInfo) {
        this.adapter = adapter;
        this.info = micSequenceUserInfo;
    }

    @Override
    public void onClick(View v) {
        AudienceManager.showUserOptionsDialog(this.adapter.manager, this.info);
    }
}
