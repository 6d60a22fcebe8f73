/*
 * Click handler that records a room click event with its own tag and then opens the shop through
 * GiftManager.goShop.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.util.StatisticsData;

class GiftManagerGiftPageChargeClickListener implements View.OnClickListener {
    final GiftManager manager;

    GiftManagerGiftPageChargeClickListener(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        StatisticsData.trackRoomClick("fj_zj_cz");
        this.manager.goShop();
    }
}
