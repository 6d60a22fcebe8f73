/*
 * Per-item click handler for the car list: it stores its captured position as the adapter's
 * selection, redraws the list, and then asks GiftManager to refresh the car buttons for the new
 * choice.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

class GiftManagerGoodsAdapterCarClickListener implements View.OnClickListener {
    final int position;
    final GiftManager.GoodsAdapter adapter;

    GiftManagerGoodsAdapterCarClickListener(GiftManager.GoodsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View paramView) {
        this.adapter.selected = this.position;
        this.adapter.notifyDataSetChanged();
        this.adapter.giftManager.refreshCarButtons();
    }
}
