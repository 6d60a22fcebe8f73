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
    public void onPageSelected(int state) {
        this.manager.onPageSelected(state);
    }

    @Override
    public void onPageScrolled(int state, float paramFloat, int paramInt2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
