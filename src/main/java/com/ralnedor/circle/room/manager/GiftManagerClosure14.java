package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.util.StatisticsData;

class GiftManagerClosure14 implements View.OnClickListener {
    final GiftManager manager;
    final GiftManager.GoodsAdapter adapter;

    GiftManagerClosure14(GiftManager manager, GiftManager.GoodsAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View paramView) {
        StatisticsData.trackRoomClick("fj_zj_gyl");
        GoodsInfo localGoodsInfo = null;
        int i = this.adapter.getSelectedPosition();
        if (i >= 0)
            localGoodsInfo = (GoodsInfo)this.manager.carGoods.get(i);
        this.manager.buyCar(localGoodsInfo, 1);
    }
}
