/*
 * Send button handler: it logs the click, looks up the gift the adapter has selected in
 * GiftManager's gift list, and passes that gift with the parsed count to sendGift.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.util.StatisticsData;

class GiftManagerSendClickListener implements View.OnClickListener {
    final GiftManager manager;
    final GiftManager.GoodsAdapter adapter;
    final EditText editText;

    GiftManagerSendClickListener(GiftManager manager, GiftManager.GoodsAdapter adapter, EditText editText) {
        this.manager = manager;
        this.adapter = adapter;
        this.editText = editText;
    }

    @Override
    public void onClick(View paramView) {
        StatisticsData.trackRoomClick("fj_lw_fs");
        GoodsInfo selectedGoods = null;
        int selectedPosition = this.adapter.getSelectedPosition();
        // A negative position leaves the gift null. The count is parsed at click time, so it
        // reflects the field's current text even if the focus listener has not yet normalised it.
        if (selectedPosition >= 0)
            selectedGoods = this.manager.giftGoods.get(selectedPosition);
        this.manager.sendGift(selectedGoods, GiftManager.parseCount(this.manager, this.editText));
    }
}
