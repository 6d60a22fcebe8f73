/*
 * Records one received gift entry, built from a JSON object or restored from a Parcel so records
 * can be passed between Android components. writeToParcel and the Parcel constructor share a fixed
 * field order that both must keep.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReceiveRecord implements Parcelable {

    public long id;
    public String nick;
    public String avatar;
    public long time;
    public long giftId;
    public String giftUrl;
    public double giftCount;
    public double giftAmount;

    /**
     * Missing string keys become empty strings and missing long keys 0, but optDouble returns NaN
     * for an absent or non-numeric giftCount or giftAmount, so code formatting them may see NaN.
     */
    public ReceiveRecord(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.nick = jsonObject.optString("nick");
        this.avatar = jsonObject.optString("avatar");
        this.time = jsonObject.optLong("time");
        this.giftId = jsonObject.optLong("giftId");
        this.giftUrl = jsonObject.optString("giftUrl");
        this.giftCount = jsonObject.optDouble("giftCount");
        this.giftAmount = jsonObject.optDouble("giftAmount");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, nick, avatar, time, giftId, giftUrl, giftCount, giftAmount; the Parcel
        // constructor reads these back by position.
        dest.writeLong(this.id);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeLong(this.time);
        dest.writeLong(this.giftId);
        dest.writeString(this.giftUrl);
        dest.writeDouble(this.giftCount);
        dest.writeDouble(this.giftAmount);
    }

    /**
     * Leaves every string null and every number 0.
     */
    public ReceiveRecord() {
    }

    protected ReceiveRecord(Parcel in) {
        this.id = in.readLong();
        this.nick = in.readString();
        this.avatar = in.readString();
        this.time = in.readLong();
        this.giftId = in.readLong();
        this.giftUrl = in.readString();
        this.giftCount = in.readDouble();
        this.giftAmount = in.readDouble();
    }

    public static final Creator<ReceiveRecord> CREATOR = new Creator<ReceiveRecord>() {
        @Override
        public ReceiveRecord createFromParcel(Parcel source) {
            return new ReceiveRecord(source);
        }

        @Override
        public ReceiveRecord[] newArray(int size) {
            return new ReceiveRecord[size];
        }
    };
}
