/*
 * Holds one circle's details, filled either from a server JSON object or rebuilt from a Parcel so
 * it can travel between Android components. The JSON constructor and the Parcel pair are separate
 * ways into the same public fields. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order and types, since a Parcel carries no field names.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class QuanInfo implements Parcelable {

    public long quanId;
    public long createTime;
    public String title;
    public String nick;
    public long roomId;
    public String intro;
    public String avatar;
    public int memberCount;
    public int onlineCount;
    public int isJoin;
    public long masterUserId;
    public String masterNick;
    public String masterAvatar;

    /**
     * Missing keys do not throw: optLong and optInt give 0 and optString gives an empty string, so
     * a bare {} yields quanId 0 and title "".
     */
    public QuanInfo(JSONObject jsonObject) {
        this.quanId = jsonObject.optLong("quanId");
        this.createTime = jsonObject.optLong("createTime");
        this.title = jsonObject.optString("title");
        this.nick = jsonObject.optString("nick");
        this.roomId = jsonObject.optLong("roomId");
        this.intro = jsonObject.optString("intro");
        this.avatar = jsonObject.optString("avatar");
        this.memberCount = jsonObject.optInt("memberCount");
        this.onlineCount = jsonObject.optInt("onlineCount");
        this.isJoin = jsonObject.optInt("isJoin");
        this.masterUserId = jsonObject.optLong("masterUserId");
        this.masterNick = jsonObject.optString("masterNick");
        this.masterAvatar = jsonObject.optString("masterAvatar");
    }

    public QuanInfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.quanId);
        dest.writeLong(this.createTime);
        dest.writeString(this.title);
        dest.writeString(this.nick);
        dest.writeLong(this.roomId);
        dest.writeString(this.intro);
        dest.writeString(this.avatar);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.onlineCount);
        dest.writeInt(this.isJoin);
        dest.writeLong(this.masterUserId);
        dest.writeString(this.masterNick);
        dest.writeString(this.masterAvatar);
    }

    protected QuanInfo(Parcel in) {
        this.quanId = in.readLong();
        this.createTime = in.readLong();
        this.title = in.readString();
        this.nick = in.readString();
        this.roomId = in.readLong();
        this.intro = in.readString();
        this.avatar = in.readString();
        this.memberCount = in.readInt();
        this.onlineCount = in.readInt();
        this.isJoin = in.readInt();
        this.masterUserId = in.readLong();
        this.masterNick = in.readString();
        this.masterAvatar = in.readString();
    }

    /**
     * Android uses this to unparcel instances; newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<QuanInfo> CREATOR = new Creator<QuanInfo>() {
        @Override
        public QuanInfo createFromParcel(Parcel source) {
            return new QuanInfo(source);
        }

        @Override
        public QuanInfo[] newArray(int size) {
            return new QuanInfo[size];
        }
    };
}
