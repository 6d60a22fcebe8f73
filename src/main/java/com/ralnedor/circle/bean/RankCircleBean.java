/*
 * Read-only holder for one ranked circle entry, built from a JSON object with explicit defaults
 * and exposed through getters only.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class RankCircleBean {

    private long id;
    private String title;
    private String intro;
    private String avatar;

    public RankCircleBean(){}

    /**
     * Absent keys fall back to id 0 and empty strings, so this path never leaves a field null.
     */
    public RankCircleBean(JSONObject object) {
        id = object.optLong("id", 0);
        title = object.optString("title", "");
        intro = object.optString("intro", "");
        avatar = object.optString("avatar", "");
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getAvatar() {
        return avatar;
    }
}
