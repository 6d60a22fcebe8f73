package com.ralnedor.circle.room.manager;

import com.ralnedor.foundation.widget.swipelayout.helper.SmoothScrollHelper;

class MenuManagerMyOnGestureListenerClosure implements SmoothScrollHelper.OnFinishListener {
    final MenuManager.MyOnGestureListener listener;

    MenuManagerMyOnGestureListenerClosure(MenuManager.MyOnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        listener.scrollHelper = null;
    }
}
