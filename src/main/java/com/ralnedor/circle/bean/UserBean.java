/*
 * Carries a user profile, including four nested medal records, parsed from server JSON or restored
 * from a Parcel for passing between Android components. The JSON constructor fills every field
 * with defaults and also hands the avatar URL to the shared AvatarManager; the Parcel path does
 * not. Flags such as followIt and sex are stored as ints and read through small helpers like
 * isFollowed and isFemale. writeToParcel and the protected Parcel constructor must list the fields
 * in the same order, medals included.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedor.circle.util.AvatarManager;

import org.json.JSONObject;

public class UserBean implements Parcelable {

    /**
     * A medal's id, name and type, nested here because each user carries four of them.
     */
    public static class Medal implements Parcelable {

        public long id;
        public String name;
        public int type;

        public Medal(JSONObject jsonObject) {
            // A null object, which optJSONObject returns when the key is absent or not an object,
            // leaves id 0, name null and type 0 rather than throwing.
            if (jsonObject != null) {
                this.id = jsonObject.optLong("id");
                this.name = jsonObject.optString("name");
                this.type = jsonObject.optInt("type");
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.type);
        }

        protected Medal(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.type = in.readInt();
        }

        public static final Creator<Medal> CREATOR = new Creator<Medal>() {
            @Override
            public Medal createFromParcel(Parcel source) {
                return new Medal(source);
            }

            @Override
            public Medal[] newArray(int size) {
                return new Medal[size];
            }
        };
    }

    public long userId;
    public String avatar;
    public String nick;
    public String intro;
    public int memberCount;
    public int level;
    public int sex;
    public int fansCount;
    public int shareCount;
    public int uLevel;
    public int bLevel;
    /**
     * roomId and quanId are ints read with optInt, while liveRoomId and id are longs.
     */
    public int roomId;
    public int quanId;
    public String address;
    public long liveRoomId;
    public int followIt;

    public int followLiveNotice;
    public int followMeNotice;

    public Medal fansMedal;
    public Medal quanMedal;
    public Medal followMedal;
    public Medal shareMedal;

    public int role;
    public long id;
    public long reqTime;

    public UserBean() {
    }

    public UserBean(JSONObject jsonObject) {
        userId = jsonObject.optLong("userId", 0);
        avatar = jsonObject.optString("avatar", "");
        nick = jsonObject.optString("nick", "");
        intro = jsonObject.optString("intro", "");
        memberCount = jsonObject.optInt("memberCount", 0);
        level = jsonObject.optInt("level", 0);
        sex = jsonObject.optInt("sex", 0);
        address = jsonObject.optString("address", "");
        fansCount = jsonObject.optInt("fansCount", 0);
        shareCount = jsonObject.optInt("shareCount", 0);
        uLevel = jsonObject.optInt("uLevel", 0);
        bLevel = jsonObject.optInt("bLevel", 0);
        roomId = jsonObject.optInt("roomId", 0);
        quanId = jsonObject.optInt("quanId", 0);
        followLiveNotice = jsonObject.optInt("followLiveNotice", 0);
        followMeNotice = jsonObject.optInt("followMeNotice", 0);
        liveRoomId = jsonObject.optLong("liveRoomId", 0);
        followIt = jsonObject.optInt("followIt", 0);
        // Each medal is always created, so after JSON parsing none of the four is null even when
        // its key is missing; only the no-arg constructor leaves them null.
        fansMedal = new Medal(jsonObject.optJSONObject("fansMedal"));
        followMedal = new Medal(jsonObject.optJSONObject("followMedal"));
        shareMedal = new Medal(jsonObject.optJSONObject("shareMedal"));
        quanMedal = new Medal(jsonObject.optJSONObject("quanMedal"));
        // role defaults to -1 rather than 0, so an absent role can be told apart from a role of 0.
        role = jsonObject.optInt("role", -1);
        id = jsonObject.optLong("id", 0);
        reqTime = jsonObject.optLong("reqTime", 0);

        // Runs for every JSON-built instance, passing the id and avatar even when they are the
        // defaults 0 and "".
        AvatarManager.getInstance().cacheUrl(userId, avatar);
    }

    /**
     * sex 0 counts as female, and because a missing sex key also yields 0, a profile with no sex
     * reads as female.
     */
    public boolean isFemale() {
        return sex == 0;
    }

    public boolean isFollowed() {
        return followIt == 1;
    }

    /**
     * Maps true to 1 and false to 0, the encoding isFollowed tests; setFollowIt accepts any raw
     * int, and any value other than 1 reads as not followed.
     */
    public void setFollowed(boolean followed) {
        this.followIt = followed ? 1 : 0;
    }

    /**
     * True for any nonzero liveRoomId.
     */
    public boolean hasLiveRoom() {
        return liveRoomId != 0;
    }

    public void setFollowIt(int followIt) {
        this.followIt = followIt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.avatar);
        dest.writeString(this.nick);
        dest.writeString(this.intro);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.level);
        dest.writeInt(this.sex);
        dest.writeInt(this.fansCount);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.uLevel);
        dest.writeInt(this.bLevel);
        dest.writeInt(this.roomId);
        dest.writeInt(this.quanId);
        dest.writeString(this.address);
        dest.writeLong(this.liveRoomId);
        dest.writeInt(this.followIt);
        dest.writeInt(this.followLiveNotice);
        dest.writeInt(this.followMeNotice);
        // writeParcelable records each medal's class name and tolerates null, so beans from the
        // no-arg constructor can still be written; the medals go out in the order fans, quan,
        // follow, share.
        dest.writeParcelable(this.fansMedal, flags);
        dest.writeParcelable(this.quanMedal, flags);
        dest.writeParcelable(this.followMedal, flags);
        dest.writeParcelable(this.shareMedal, flags);
        dest.writeInt(this.role);
        dest.writeLong(this.id);
        dest.writeLong(this.reqTime);
    }

    protected UserBean(Parcel in) {
        this.userId = in.readLong();
        this.avatar = in.readString();
        this.nick = in.readString();
        this.intro = in.readString();
        this.memberCount = in.readInt();
        this.level = in.readInt();
        this.sex = in.readInt();
        this.fansCount = in.readInt();
        this.shareCount = in.readInt();
        this.uLevel = in.readInt();
        this.bLevel = in.readInt();
        this.roomId = in.readInt();
        this.quanId = in.readInt();
        this.address = in.readString();
        this.liveRoomId = in.readLong();
        this.followIt = in.readInt();
        this.followLiveNotice = in.readInt();
        this.followMeNotice = in.readInt();
        // Reads the medals back with Medal's class loader in the same fans, quan, follow, share
        // order used when writing.
        this.fansMedal = in.readParcelable(Medal.class.getClassLoader());
        this.quanMedal = in.readParcelable(Medal.class.getClassLoader());
        this.followMedal = in.readParcelable(Medal.class.getClassLoader());
        this.shareMedal = in.readParcelable(Medal.class.getClassLoader());
        this.role = in.readInt();
        this.id = in.readLong();
        this.reqTime = in.readLong();
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
