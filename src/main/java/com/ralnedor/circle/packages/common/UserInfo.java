/*
 * Represents a user with a sequence number, id, score, capacity record and nickname, packing and
 * unpacking them in the same order with nested records filled in place. Users sort by score then
 * id, and two users are equal when their ids match. The flag methods forward to the capacity
 * record.
 */
package com.ralnedor.circle.packages.common;

import com.ralnedor.tcp.ObjectBinary;

/**
 * UNUserInfo  用户信息
 * int64				SeqNO;     		// 序列号
 * int64				UserID;  		// 用户ID
 * int64				Score;   		// 点数
 * UNUserCapacityInfo	Capacity;
 * UNUserNick			Nick;
 *
 */
public class UserInfo extends ObjectBinary implements Comparable { // 用户信息
    public long seqNo;     // 序列号
    public long  userId;                  //  用户的ID
    public long  score;
    public UserCapacityInfo capacity = new UserCapacityInfo();    //    用户容量结构
    public UserNick nick= new UserNick();

    public UserInfo (){}
    /**
     * A null capacity keeps the empty default record, so the flag methods still have a record to
     * read; nick is stored as given, and seqNo and score stay 0.
     */
    public UserInfo(long userId, UserCapacityInfo capacity, UserNick nick) {
        this.userId = userId;
        this.nick = nick;
        if(capacity!=null){
            this.capacity = capacity;
        }
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast to UserInfo, so comparing against any other type throws
        // ClassCastException.
        return compareUser((UserInfo)another);

    }

    @Override
    protected void onUnPack() {
        seqNo = getInt64();
        userId = getInt64();
        score = getInt64();
        getObjectModel(0, capacity);
        getObjectModel(0, nick);

    }

    @Override
    protected void onPack() {
        putInt64(seqNo);
        putInt64(userId);
        putInt64(score);
        putObjectModel(capacity,0);
        putObjectModel(nick,0);

    }



    @Override
    public boolean equals(Object object) {
        if (object instanceof UserInfo) {
            // Only userId is compared, so two users with different scores or nicknames are still
            // equal.
            return this.userId == ((UserInfo) object).userId;
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints only the id, so user 42 prints as "42".
        return String.valueOf(userId);
    }

    /** 是否为游戏房间大师*/
    public boolean hasBit1() { return capacity.hasBit1(); }

    /** 是否为实名认证或银牌用户*/
    public boolean hasBit2() { return capacity.hasBit2(); }

    /** 是否为金牌用户*/
    public boolean hasBit4() { return capacity.hasBit4(); }

    /** 是否为娱乐项目团队必告知的身份*/
    public boolean hasBit8() { return capacity.hasBit8(); }

    /** 是否可见(在我的房间,好友,黑名单中是否显示过滤,是否可以进房间)*/
    public boolean hasBit512() { return capacity.hasBit512(); }

    /** 是否被禁言*/
    public boolean isMuted() { return capacity.isMuted(); }

    /** 九游竞技体育游戏大师身份*/
    public boolean hasBit4194304() { return capacity.hasBit4194304(); }


    /** 是否为包月用户*/
    public boolean hasBit16777216() { return capacity.hasBit16777216(); }


    /** 魅力榜上榜RankType标识*/
    public boolean hasBit1024() { return capacity.hasBit1024(); }

    /** 土豪榜上榜RankType标识*/
    public boolean hasBit2048() { return capacity.hasBit2048(); }

    /** 游戏平台网站管理员身份*/
    public boolean hasBit32768() { return capacity.hasBit32768(); }



    //按点数降序排序，点数相同时按用户ID降序
    public int compareUser(UserInfo b)
    {
        // Example: scores 10 and 5 give -1, putting the higher score first; with equal scores of
        // 7, ids 3 and 9 give 1, putting id 9 first.
        int n = 0;
        if( this.score < b.score)
        {
            n = 1;
        }
        else if( this.score == b.score)
        {
            n = 0;
        }
        else
        {
            n = -1;
        }
        if( n == 0)
        {
            if( this.userId < b.userId )
            {
                return 1;
            }
            else if( this.userId == b.userId )
            {
                return 0;
            }
            else
            {
                return -1;
            }

        }
        return n;
    }



}
