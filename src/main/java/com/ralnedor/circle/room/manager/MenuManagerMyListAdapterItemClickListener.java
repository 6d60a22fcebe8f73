/*
 * Opens the user dialog for one row's item through MyListAdapter.showUserDialog when the row is
 * clicked.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.foundation.app.BaseToolbarActivity;

class MenuManagerMyListAdapterItemClickListener implements View.OnClickListener {
    final MenuManager.MyListAdapter adapter;
    final View extraView;
    final Object item;

    MenuManagerMyListAdapterItemClickListener(MenuManager.MyListAdapter adapter, View extraView, Object item) {
        this.adapter = adapter;
        this.extraView = extraView;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The repeated-click check is made against extraView, not against the clicked view v. A
        // click that isBaseToolbarActivity.isFastMultiClick flags is dropped without opening a
        // dialog.
        if (!BaseToolbarActivity.isFastMultiClick(extraView)) {
            MenuManager.MyListAdapter.showUserDialog(adapter, item);
        }
    }
}
