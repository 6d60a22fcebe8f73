package com.ralnedor.circle.widget;

import android.view.View;

class PopupFragment$1 implements android.view.View.OnClickListener {

    
    PopupFragment$1(PopupFragment popupfragment) {
        fragment = popupfragment;
    }

    
    public void onClick(View view) {
        fragment.onGoBackClick(view);
    }

    final PopupFragment fragment;
}
