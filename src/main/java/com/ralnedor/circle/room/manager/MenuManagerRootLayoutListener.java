/*
 * Runs on the first global layout of the menu's root view. At that point view sizes are known, so
 * the gesture detector can be built and the initial scroll offset measured.
 */
package com.ralnedor.circle.room.manager;

import android.view.GestureDetector;
import android.view.ViewTreeObserver;

class MenuManagerRootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MenuManager menuManager;

    MenuManagerRootLayoutListener(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so the detector is created and the scroll is applied
        // only once rather than after every layout pass.
        menuManager.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        menuManager.gestureDetector = new GestureDetector(menuManager.roomActivity, menuManager.new MyOnGestureListener());
        // For example, with the swipe layout's bottom at 800 and the radio group's top at 200,
        // offset is 600. scrollBy(0, -600) then shifts the root's content down by 600 pixels.
        int offset = menuManager.swipeLayout.getBottom() - menuManager.radioGroup.getTop();
        menuManager.rootView.scrollBy(0, -offset);
    }
}
