/*
 * When a smooth scroll finishes, clears the gesture listener's scrollHelper field so that listener
 * no longer holds the finished helper. Clearing that field is all onFinish does.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.foundation.widget.swipelayout.helper.SmoothScrollHelper;

class MenuManagerMyOnGestureListenerScrollFinishListener implements SmoothScrollHelper.OnFinishListener {
    final MenuManager.MyOnGestureListener listener;

    MenuManagerMyOnGestureListenerScrollFinishListener(MenuManager.MyOnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        listener.scrollHelper = null;
    }
}
