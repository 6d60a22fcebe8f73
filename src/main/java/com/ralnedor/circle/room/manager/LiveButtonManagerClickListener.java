/*
 * Forwards live button clicks to LiveButtonManager.handleClick, dropping any click that
 * BaseToolbarActivity.isFastMultiClick reports as a rapid repeat on the view.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.foundation.app.BaseToolbarActivity;

class LiveButtonManagerClickListener implements View.OnClickListener {
    final LiveButtonManager manager;

    LiveButtonManagerClickListener(LiveButtonManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        if (!BaseToolbarActivity.isFastMultiClick(view))
            manager.handleClick();
    }
}
