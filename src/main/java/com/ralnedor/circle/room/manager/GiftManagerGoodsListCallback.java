/*
 * Takes the goods list response and replaces GiftManager's car and gift lists with the parsed
 * entries, then tells the manager to redraw.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

class GiftManagerGoodsListCallback extends HttpCallbackEmptyImplements {
    final GiftManager manager;

    GiftManagerGoodsListCallback(GiftManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        // Any response that is not a JSONObject is ignored, and the current lists stay unchanged.
        if ((response instanceof JSONObject)) {
            JSONObject conf = (JSONObject)response;
            // Each list is cleared before it is refilled, so a fetch replaces entries instead of
            // appending them; fromJsonArray receives 1 for the car array and 0 for the gift array.
            this.manager.carGoods.clear();
            this.manager.carGoods.addAll(GoodsInfo.fromJsonArray(1, conf.optJSONArray("car")));
            this.manager.giftGoods.clear();
            this.manager.giftGoods.addAll(GoodsInfo.fromJsonArray(0, conf.optJSONArray("gift")));
            this.manager.notifyDataSetChanged();
        }
    }
}
