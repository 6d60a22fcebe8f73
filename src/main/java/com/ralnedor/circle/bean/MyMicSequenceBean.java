/*
 * Holds one mic-queue application: the circle's id, title, avatar and intro, plus apply time, pass
 * value, pass time and queue number. Instances come from a JSON object with defaults of 0 or empty
 * strings, or from a Parcel written by writeToParcel.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MyMicSequenceBean implements Parcelable {

	private long quanId; // 圈号
	private String quanTitle; // 圈名
	private String quanAvatar; // 圈头像
	private String quanIntro; // 简介

	private long applyTime; // 申请时间
	private int pass;
	private long passTime;
	private int queueNum;

	public MyMicSequenceBean() {

	}

	/**
	 * Missing keys give 0 or an empty string; a null json throws.
	 */
	public MyMicSequenceBean(JSONObject json) {
		quanId = json.optLong("quanId", 0L);
		quanTitle = json.optString("quanTitle", "");
		quanAvatar = json.optString("quanAvatar", "");
		quanIntro = json.optString("quanIntro", "");
		applyTime = json.optLong("applyTime", 0L);
		pass = json.optInt("pass", 0);
		passTime = json.optLong("passTime", 0L);
		queueNum = json.optInt("queueNum", 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
	 * the same position in both methods.
	 */
	protected MyMicSequenceBean(Parcel source) {
		quanId = source.readLong();
		quanTitle = source.readString();
		quanAvatar = source.readString();
		quanIntro = source.readString();
		applyTime = source.readLong();
		pass = source.readInt();
		passTime = source.readLong();
		queueNum = source.readInt();
	}

	public long getQuanId() {
		return quanId;
	}

	public String getQuanTitle() {
		return quanTitle;
	}

	public String getQuanIntro() {
		return quanIntro;
	}

	public String getQuanAvatar() {
		return quanAvatar;
	}

	public int getQueueNum() {
		return queueNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(quanId);
		dest.writeString(quanTitle);
		dest.writeString(quanAvatar);
		dest.writeString(quanIntro);
		dest.writeLong(applyTime);
		dest.writeInt(pass);
		dest.writeLong(passTime);
		dest.writeInt(queueNum);
	}

	/**
	 * The framework uses this to unparcel; its helper methods only wrap the constructor and the
	 * array allocation.
	 */
	public static final Creator<MyMicSequenceBean> CREATOR = new Creator<MyMicSequenceBean>() {
		@Override
		public MyMicSequenceBean createFromParcel(Parcel source) {
			return readMyMicSequence(source);
		}

		@Override
		public MyMicSequenceBean[] newArray(int size) {
			return newMyMicSequenceArray(size);
		}

		public MyMicSequenceBean readMyMicSequence(Parcel source) {
			return new MyMicSequenceBean(source);
		}

		public MyMicSequenceBean[] newMyMicSequenceArray(int size) {
			return new MyMicSequenceBean[size];
		}
	};
}
