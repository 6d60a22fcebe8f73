/*
 * Page change listener installed by the view binder. Only page selection is forwarded, to
 * GiftManager.onPageSelected; the scroll progress and scroll state callbacks are left empty.
 */
package com.ralnedor.circle.room.manager;

import android.support.v4.view.ViewPager;

class GiftManagerViewBinderPageListener implements ViewPager.OnPageChangeListener {
    final GiftManager$$ViewBinder binder;
    final GiftManager manager;

    GiftManagerViewBinderPageListener(GiftManager$$ViewBinder binder, GiftManager manager) {
        this.binder = binder;
        this.manager = manager;
    }

    @Override
    public void onPageSelected(int position) {
        this.manager.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
