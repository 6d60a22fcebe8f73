/*
 * Parses one category title entry from JSON, mapping the short keys cid and curl onto named
 * fields, with defaults of 0, empty string or false.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class TitleBean {

    private int categoryId;
    private String coverUrl;
    private String categoryName;
    private int type;
    private boolean openFilter;

    public TitleBean(){}

    public TitleBean(JSONObject object){
        categoryId = object.optInt("cid", 0);
        coverUrl = object.optString("curl", "");
        categoryName = object.optString("categoryName", "");
        openFilter = object.optBoolean("isOpenFilter", false);
        type = object.optInt("type", 0);
    }

}
