/*
 * Converts server JSON arrays into charge and spend record beans through one lazily created shared
 * instance. Each method returns a new list with one bean per element, in array order, and an empty
 * list when the array is null.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import com.ralnedor.circle.bean.ConsumeRecordChargeBean;
import com.ralnedor.circle.bean.ConsumeRecordSpendBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseConsumRecordDatas {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ParseConsumRecordDatas datas = null;

    public static ParseConsumRecordDatas getInstance() {
        if (datas == null) {
            datas = new ParseConsumRecordDatas();
        }
        return datas;
    }

    public List<ConsumeRecordChargeBean> parseChargeRecords(JSONArray result) {
        List<ConsumeRecordChargeBean> records = new ArrayList<>();
        if (null != result) {
            for (int i = 0, k = result.length(); i < k; i++) {
                // Each element is cast to JSONObject before its fields are read.
                JSONObject object = (JSONObject) result.opt(i);
                ConsumeRecordChargeBean record = new ConsumeRecordChargeBean();
                // The record id comes from tradingTime and the title is orderId as decimal text;
                // missing keys yield 0 and "0". The amount truncates the double, so 12.9 becomes
                // 12.
                record.setRecordId(object.optLong("tradingTime"));
                record.setTitle(object.optLong("orderId") + "");
                record.setAmount((int) object.optDouble("count"));
                record.setChargeType(object.optInt("sourceType"));
                records.add(record);
            }
        }
        return records;
    }

    public List<ConsumeRecordSpendBean> parseSpendRecords(JSONArray result) {
        List<ConsumeRecordSpendBean> records = new ArrayList<>();
        if (null != result) {
            for (int i = 0, k = result.length(); i < k; i++) {
                JSONObject object = (JSONObject) result.opt(i);
                ConsumeRecordSpendBean record = new ConsumeRecordSpendBean();
                record.setCreateTime(object.optLong("tradingTime"));
                record.setGoodsId(object.optLong("goodsId"));
                record.setAmount((int) object.optDouble("count"));
                record.setCostType(object.optInt("orderType"));
                // The goods count is truncated toward zero and then made positive, so -3.7 becomes
                // 3.
                record.setCount(Math.abs((int) object.optDouble("goodsCount")));
                records.add(record);
            }
        }
        return records;
    }
}
