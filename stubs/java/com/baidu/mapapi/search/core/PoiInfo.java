package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's PoiInfo: a named place (name, address, city, uid, location),
 * parcelable so it can travel in an Intent.
 */
public class PoiInfo implements Parcelable {
	/**
	 * The SDK's PoiInfo has more fields, such as phoneNum and postCode; this stub keeps only these
	 * five.
	 */
	public String name;
	public String uid;
	public String address;
	public String city;
	public LatLng location;

	public PoiInfo() {
	}

	protected PoiInfo(Parcel in) {
		name = in.readString();
		uid = in.readString();
		address = in.readString();
		city = in.readString();
		if (in.readInt() == 1) {
			location = new LatLng(in.readDouble(), in.readDouble());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(uid);
		dest.writeString(address);
		dest.writeString(city);
		if (location != null) {
			dest.writeInt(1);
			dest.writeDouble(location.latitude);
			dest.writeDouble(location.longitude);
		} else {
			dest.writeInt(0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
		@Override
		public PoiInfo createFromParcel(Parcel in) {
			return new PoiInfo(in);
		}

		@Override
		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}
	};
}
