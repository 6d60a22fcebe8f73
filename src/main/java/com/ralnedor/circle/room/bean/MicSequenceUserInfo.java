package com.ralnedor.circle.room.bean;

import com.ralnedor.circle.packages.common.UserInfo;

/**
 * A user in the room's mic sequence (the queue for going live), built from a mic order item.
 */
public class MicSequenceUserInfo extends UserInfo {
    public int quantity;
    public long discount;
    public boolean valid;
    /** Sort key of the queue. */
    public int sequence;

    public MicSequenceUserInfo() {
    }

    public MicSequenceUserInfo(UserInfo user) {
        super(user.userId, user.capacity, user.nick);
        seqNo = user.seqNo;
        score = user.score;
        valid = true;
    }
}
