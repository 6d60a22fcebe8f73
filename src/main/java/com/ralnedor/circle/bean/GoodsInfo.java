/*
 * Describes one gift item: JSON fills its id, image URL, name, two prices and description, while
 * callers set type and count. fromJsonArray builds a list in which every item gets one type, copy
 * duplicates an item, and the Parcelable methods let instances pass between Android components.
 */
package com.ralnedor.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsInfo implements Parcelable{
	
	public int type;
	public int count;
	public long goodsId;
	public String imageUrl;
	public String name;
	public int priceBi;
	public int priceDou;
	public String description;

	public GoodsInfo() {

	}
	public GoodsInfo(JSONObject json) {
		goodsId = json.optLong("gid");
		imageUrl = json.optString("gimageUrl");
		name = json.optString("gname");
		priceBi = json.optInt("gpriceBi");
		priceDou = json.optInt("gpriceDou");
		description = json.optString("gdes");
	}

	/**
	 * count is not copied, so the copy's count is 0 whatever the source holds.
	 */
	public GoodsInfo copy() {
		GoodsInfo info = new GoodsInfo();
		info.type = type;
		info.goodsId = goodsId;
		info.imageUrl = imageUrl;
		info.name = name;
		info.priceBi = priceBi;
		info.priceDou = priceDou;
		info.description = description;
		return info;
	}
	
	/**
	 * Returns null, not an empty list, for a null array; an empty array gives an empty list. An
	 * element that is not an object makes optJSONObject return null, and the constructor then
	 * throws on it.
	 */
	public static List<GoodsInfo> fromJsonArray(int type, JSONArray jsonArray) {
		List<GoodsInfo> ret = null;
		if(jsonArray == null) {
			return ret;
		}
		int len = jsonArray.length();
		ret = new ArrayList<>(len);
		for(int i = 0;i < len;i ++) {
			GoodsInfo goods = new GoodsInfo(jsonArray.optJSONObject(i));
			goods.type = type;
			ret.add(goods);
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(count);
		dest.writeLong(goodsId);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeInt(priceBi);
		dest.writeInt(priceDou);
		dest.writeString(description);
	}
	
	protected GoodsInfo(Parcel in) {
		type = in.readInt();
		count = in.readInt();
		goodsId = in.readLong();
		imageUrl = in.readString();
		name = in.readString();
		priceBi = in.readInt();
		priceDou = in.readInt();
		description = in.readString();
	}
	
	public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
		@Override
		public GoodsInfo createFromParcel(Parcel source) {
            return readGoods(source);
        }
		
		@Override
		public GoodsInfo[] newArray(int size) {
            return newGoodsArray(size);
        }

        public GoodsInfo readGoods(Parcel source) {
            return new GoodsInfo(source);
        }

        public GoodsInfo[] newGoodsArray(int size) {
            return new GoodsInfo[size];
        }
	};
}
