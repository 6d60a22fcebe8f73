/*
 * Click handler for the quanzi container that calls the manager's onQuanziContainerClick. As a
 * DebouncingOnClickListener, it drops clicks that come soon after one it has already handled.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AudienceManagerViewBinderQuanziClickListener extends DebouncingOnClickListener {
    final AudienceManager$$ViewBinder binder;
    final AudienceManager target;

    AudienceManagerViewBinderQuanziClickListener(AudienceManager$$ViewBinder binder, AudienceManager audienceManager) {
        this.binder = binder;
        this.target = audienceManager;
    }

    @Override
    public void doClick(View view) {
        this.target.onQuanziContainerClick();
    }
}
