/*
 * Holds a bank card built either from a server JSON object or from a Parcel. The JSON constructor
 * falls back to -1 and empty strings for missing keys. The Parcel constructor reads the fields in
 * the order writeToParcel writes them.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The bank card bound for withdrawals (api/bank/card), under the keys bindBankCard sends.
 */
public class CardInfo implements Parcelable {

	public int id;
	public String bankId;
	public String bankName;
	public String accountName;
	public String cardNo;

	public CardInfo(JSONObject json) {
		// The id is -1 when the key is missing, and each string is empty when its key is missing.
		id = json.optInt("id", -1);
		bankId = json.optString("bankId", "");
		bankName = json.optString("bankName", "");
		accountName = json.optString("accountName", "");
		// The card number comes from the "bankAccount" key.
		cardNo = json.optString("bankAccount", "");
	}

	protected CardInfo(Parcel source) {
		// Must read in the same order writeToParcel writes: id first, then the four strings.
		id = source.readInt();
		bankId = source.readString();
		bankName = source.readString();
		accountName = source.readString();
		cardNo = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(bankId);
		dest.writeString(bankName);
		dest.writeString(accountName);
		dest.writeString(cardNo);
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild CardInfo objects from a Parcel.
	 */
	public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
		@Override
		public CardInfo createFromParcel(Parcel source) {
			return new CardInfo(source);
		}

		@Override
		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};
}
