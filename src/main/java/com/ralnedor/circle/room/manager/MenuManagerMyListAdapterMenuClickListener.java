/*
 * Opens the mic action sheet for one list row through MyListAdapter.showMicActionSheet. item is
 * held as an Object and cast to MicSequenceUserInfo only when clicked, so this listener must be
 * given an instance of that type.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.room.bean.MicSequenceUserInfo;

class MenuManagerMyListAdapterMenuClickListener implements View.OnClickListener {
    final MenuManager.MyListAdapter adapter;
    final Object item;

    MenuManagerMyListAdapterMenuClickListener(MenuManager.MyListAdapter adapter, Object item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        MenuManager.MyListAdapter.showMicActionSheet(adapter, (MicSequenceUserInfo) item);
    }
}
