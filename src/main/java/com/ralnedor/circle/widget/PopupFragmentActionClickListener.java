/*
 * Forwards action-button clicks to onActionClick only when the fragment's buttonText is non-empty,
 * so a blank button does nothing.
 */
package com.ralnedor.circle.widget;

import android.text.TextUtils;
import android.view.View;

class PopupFragmentActionClickListener implements android.view.View.OnClickListener {

    
    PopupFragmentActionClickListener(PopupFragment popupfragment) {
        fragment = popupfragment;
    }

    
    public void onClick(View view) {
        if (!TextUtils.isEmpty(fragment.buttonText))
            fragment.onActionClick(view);
    }

    final PopupFragment fragment;
}
