/*
 * Keeps an in-memory catalog of goods indexed by type and by id, and builds their icons. loadGoods
 * fetches the list from the server and parses it on GlobalThreadQueue. If the request fails it
 * parses the bundled goods.config asset instead. Each load clears both indexes and refills them
 * from the JSON.
 */
package com.ralnedor.circle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.emotion.EmotionParser;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.FileUtils;
import com.ralnedor.foundation.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManager {
    /**
     * Maps each type to a list of goods. The list keeps the order in which goods were read.
     */
    private SparseArrayCompat<ArrayList<GoodsInfo>> goodsByType = new SparseArrayCompat<ArrayList<GoodsInfo>>();
    private LongSparseArray<GoodsInfo> goodsById = new LongSparseArray<GoodsInfo>();

    private static final GoodsManager instance = new GoodsManager();

    public static GoodsManager getInstance() {
        return instance;
    }

    public GoodsInfo getGoodsById(long goodsId) {
        return goodsById.get(goodsId);
    }

    public Drawable getGoodsDrawable(GoodsInfo goodsInfo) {
        Context context = Application.getContext();
        Drawable drawable = null;
        // Types 20000, 10000, 9 and 11 pick a drawable. Any other type returns null.
        if (goodsInfo.type == 20000) {
            drawable = context.getResources().getDrawable(R.drawable.selector_room_bottom_button_praise);
        } else if (goodsInfo.type == 10000) {
            Bitmap bitmap = ImageUtils.loadAssetBitmap(context, String.format(Locale.getDefault(), "gift/free/%d.png", goodsInfo.goodsId));
            drawable = new BitmapDrawable(bitmap);
        } else if (goodsInfo.type == 9 || goodsInfo.type == 11) {
            Bitmap bitmap = ImageUtils.loadAssetBitmap(context, String.format(Locale.getDefault(), "gift/%d.png", goodsInfo.goodsId));
            drawable = new BitmapDrawable(bitmap);
        }
        if (drawable != null) {
            // The icon is sized to a square of EmotionParser.iconSize.
            drawable.setBounds(0, 0, EmotionParser.iconSize, EmotionParser.iconSize);
        }

        return drawable;
    }

    public void loadGoods() {
        BusinessRequestFactory.getGoodsList(new HttpCallbackEmptyImplements() {
            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                // fall back to the bundled config
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalConfig();
                    }
                });
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // The response is cast to JSONObject and parsed on the queue thread, not the
                // callback thread.
                GlobalThreadQueue.getInstance().post(new LoadDataTask((JSONObject) response));
            }
        }).execute();
    }

    /**
     * Runs the parse on the calling thread. A parse error leaves the existing catalog as it was,
     * because the clear happens only inside LoadDataTask.run.
     */
    final void loadLocalConfig() {
        String text = FileUtils.readAsset("goods.config");
        try {
            JSONObject data = new JSONObject(text);
            new LoadDataTask(data).run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class LoadDataTask implements Runnable {
        private JSONObject data;

        public LoadDataTask(JSONObject data) {
            this.data = data;
        }

        @Override
        public void run() {
        	int newVersion = this.data.optInt("newVersion");

        	JSONObject newVersionConfig = data;

        	// Every top-level key whose value is an array is treated as a group of goods. The key
        	// "car" gives type 1 and any other key gives type 0. Keys whose values are not arrays
        	// are skipped.
        	Iterator<String> it = newVersionConfig.keys();
            // Both indexes are emptied before refilling, so goods missing from the new data
            // disappear.
            GoodsManager.this.goodsByType.clear();
            GoodsManager.this.goodsById.clear();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray goodsList = newVersionConfig.optJSONArray(key);
                if (goodsList != null) {
                    int type = (TextUtils.equals("car", key)) ? 1 : 0;
                    int c = goodsList.length();
                    for (int i = 0; i < c; i++) {
                        GoodsInfo goods = new GoodsInfo(goodsList.optJSONObject(i));
                        goods.type = type;
                        ArrayList<GoodsInfo> list = GoodsManager.this.goodsByType.get(goods.type);
                        if (list == null) {
                            list = new ArrayList<GoodsInfo>();
                        }
                        list.add(goods);
                        GoodsManager.this.goodsByType.put(goods.type, list);
                        // If a goodsId appears twice, the later entry replaces the earlier one in
                        // goodsById, but both stay in the type list.
                        GoodsManager.this.goodsById.put(goods.goodsId, goods);
                    }
                }
            }
        }
    }
}
