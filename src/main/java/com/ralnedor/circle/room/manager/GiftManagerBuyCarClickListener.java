/*
 * Handles a click that buys a car: it logs a room click event, takes the item the goods adapter
 * has selected from GiftManager's car list, and asks the manager to buy one of it.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.util.StatisticsData;

class GiftManagerBuyCarClickListener implements View.OnClickListener {
    final GiftManager manager;
    final GiftManager.GoodsAdapter adapter;

    GiftManagerBuyCarClickListener(GiftManager manager, GiftManager.GoodsAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View paramView) {
        StatisticsData.trackRoomClick("fj_zj_gyl");
        GoodsInfo selectedGoods = null;
        int selectedPosition = this.adapter.getSelectedPosition();
        // A negative position means nothing is selected, so buyCar gets null instead of a list
        // entry.
        if (selectedPosition >= 0)
            selectedGoods = this.manager.carGoods.get(selectedPosition);
        this.manager.buyCar(selectedGoods, 1);
    }
}
