/*
 * Forwards clicks on the popup's back button to onGoBackClick, which by default dismisses the
 * popup.
 */
package com.ralnedor.circle.widget;

import android.view.View;

class PopupFragmentGoBackClickListener implements android.view.View.OnClickListener {

    
    PopupFragmentGoBackClickListener(PopupFragment popupfragment) {
        fragment = popupfragment;
    }

    
    public void onClick(View view) {
        fragment.onGoBackClick(view);
    }

    final PopupFragment fragment;
}
