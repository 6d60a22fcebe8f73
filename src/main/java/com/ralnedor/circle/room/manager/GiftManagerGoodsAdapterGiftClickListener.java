/*
 * Per-item click handler that marks its captured position as the adapter's selection and redraws
 * the list; unlike the car handler, it refreshes no manager buttons.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

class GiftManagerGoodsAdapterGiftClickListener implements View.OnClickListener {
    final GiftManager.GoodsAdapter adapter;
    final int position;

    GiftManagerGoodsAdapterGiftClickListener(GiftManager.GoodsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View paramView) {
        this.adapter.selected = this.position;
        this.adapter.notifyDataSetChanged();
    }
}
