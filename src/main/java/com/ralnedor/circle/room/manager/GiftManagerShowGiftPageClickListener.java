/*
 * Click handler that logs a room click event and moves GiftManager's pager to index 0; the pager's
 * change listener then reports the selection to the manager.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.util.StatisticsData;

class GiftManagerShowGiftPageClickListener implements View.OnClickListener {
    final GiftManager manager;

    GiftManagerShowGiftPageClickListener(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View paramView) {
        StatisticsData.trackRoomClick("fj_lw_zh");
        this.manager.pager.setCurrentItem(0);
    }
}
