/*
 * Opens the audience dialog for the user of the avatar that was tapped, through the fragment's
 * static bridge method.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;

import com.ralnedor.circle.bean.UserBean;

class AddCircleListFragmentAvatarClickListener implements View.OnClickListener {
    final  AddCircleListFragment fragment;
    final  UserBean user;

    AddCircleListFragmentAvatarClickListener(AddCircleListFragment fragment, UserBean user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // A direct call would not compile, because showAudienceDialog is private; the static
        // helper in the fragment is the access path.
        AddCircleListFragment.openAudienceDialog(fragment, user);
    }
}
