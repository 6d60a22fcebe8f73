/*
 * Holds one user row of a ranking list parsed from JSON, turning the raw liveRoomId and isFollow
 * values into two boolean flags read through getters.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class RankUserBean {

    private long id;
    private String nick;
    private String intro;
    private String avatar;
    private int consume;
    private int level;
    private long liveRoomId;
    private long quanId;
    private boolean inLiveRoom;
    private boolean notFollowed;
    private int rank;

    public RankUserBean() {
    }

    public RankUserBean(JSONObject object) {
        id = object.optLong("id", 0);
        nick = object.optString("nick", "");
        intro = object.optString("intro", "");
        avatar = object.optString("avatar", "");
        consume = object.optInt("consume", 0);
        level = object.optInt("level", 0);
        liveRoomId = object.optLong("liveRoomId", 0);
        quanId = object.optLong("quanId", 0);
        // inLiveRoom is true for any nonzero liveRoomId; a missing key reads as 0 and so gives
        // false.
        if (liveRoomId == 0) {
            inLiveRoom = false;
        } else {
            inLiveRoom = true;
        }
        // Only isFollow exactly 1 counts as followed; a missing key, 0, or any other value such as
        // 2 sets notFollowed to true.
        if (object.optInt("isFollow", 0) == 1) {
            notFollowed = false;
        } else {
            notFollowed = true;
        }
    }

    public long getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getLiveRoomId() {
        return liveRoomId;
    }

    public boolean isInLiveRoom() {
        return inLiveRoom;
    }

    public boolean isNotFollowed() {
        return notFollowed;
    }

    /**
     * rank comes from the caller, not from JSON, and has no getter in this class.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getConsume() {
        return consume;
    }

}
