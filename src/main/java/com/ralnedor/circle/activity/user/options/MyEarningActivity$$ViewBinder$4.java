/*
 * Forwards clicks on the today earning view to MyEarningActivity.onMyEarnTodayClick. The view
 * binder attaches it, and DebouncingOnClickListener filters rapid repeated clicks before doClick
 * runs.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MyEarningActivity$$ViewBinder$4 extends DebouncingOnClickListener {
    final  MyEarningActivity$$ViewBinder binder;
    final  MyEarningActivity target;

    MyEarningActivity$$ViewBinder$4(MyEarningActivity$$ViewBinder binder, MyEarningActivity myEarningActivity) {
        this.binder = binder;
        this.target = myEarningActivity;
    }

    @Override
    public void doClick(View view) {
        // The clicked view is ignored, so the handler takes no arguments.
        this.target.onMyEarnTodayClick();
    }
}
