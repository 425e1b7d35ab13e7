/*
 * Parcelable record of one ride's summary figures and its track, carried between the riding
 * service and the screens inside broadcasts. Start and end points come from location fixes,
 * derived figures are computed through RidingUtils from duration and distance, and each recorded
 * point appends text to track. Both parcel methods walk the fields in one fixed order.
 */
package com.obterix.move.riding;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.util.Log;

import java.util.List;
import java.util.UUID;

public class RidingJsonData implements Parcelable {

	public RidingJsonData() {
		// info is a random UUID, then "_4_", then the client version.
		info = UUID.randomUUID().toString() + "_4_" + ApplicationInit.clientVer;
	}

	/**
	 * Used by CREATOR to rebuild the object from a parcel.
	 */
	public RidingJsonData(Parcel parcel) {
		readFromParcel(parcel);
	}

	// 开始点坐标
	public double startlat;
	public double startlng;
	// 开始点海拔
	public double startheight;
	// 开始运动时间
	public long starttime;
	// 结束点坐标
	public double endlat;
	public double endlng;
	// 结束点海拔
	public double endheight;
	// 结束运动时间
	public long endtime;
	// 总时长
	public long totaltime;
	// 运动时长
	public double durationtime;
	// 距离
	public double distance;
	// 爬坡距离
	public double steephilldistance;
	// 爬坡时间
	public double steephilltime;
	// 累计爬升
	public double cumulativerise;
	// 最低海拔
	public double minheight;
	// 最高海拔
	public double maxheight;
	// 消耗卡路里
	public double calories;
	// 运动积分
	public double score;
	// 最大速度
	public double maxspeed;
	// 平均移动速度 : 距离/运动时长
	public double avgspeed;
	// 记录轨迹
	public String track = "";
	// 所在城市名称
	public String city = "";
	// 所在城市code
	public String citycode = "";
	// 随机UUID+"_4_"+版本号
	public String info = "";
	// 默认为0
	public String overspeed = "0";
	// 默认为0
	public String coverspeed = "0";
	// 坐标参考系1.百度,0.非百度
	public String maptype = "0";
	// 最快配速
	public double maxpace;
	// 平均配速
	public double avgpace;
	// 配速
	public String pace;

	/**
	 * Copies latitude, longitude, altitude and system time; a null location leaves the fields
	 * unchanged.
	 */
	public void setStartPoint(MyBDLocation latlng) {
		if (latlng != null) {
			startlat = latlng.getLatitude();
			startlng = latlng.getLongitude();
			startheight = latlng.getAltitude();
			starttime = latlng.getSysTime();
		}
	}

	public void setEndPoint(MyBDLocation latlng) {
		if (latlng != null) {
			endlat = latlng.getLatitude();
			endlng = latlng.getLongitude();
			endheight = latlng.getAltitude();
			endtime = latlng.getSysTime();
		}
	}

	/**
	 * avgspeed = distance / durationtime, e.g. 1200 / 300 = 4.0; when duration is 0 or less the
	 * old value stays.
	 */
	public void setAvgspeed() {
		if (durationtime > 0)
			avgspeed = distance / durationtime;
	}

	public void setCalories() {
		// The long cast drops the fraction before storing back into a double, e.g. 35.8 becomes
		// 35.0; setScore does the same.
		calories = (long) RidingUtils.countCalories(durationtime, distance);
	}

	public void setScore() {
		score = (long) RidingUtils.countSocre(durationtime, distance,
				steephilldistance, steephilltime, totaltime);
	}

	/**
	 * A count of exactly 1 increments overspeed; the point's text is appended to track and the
	 * point becomes the end point. A null point changes nothing.
	 */
	public void setTrackStr(MyBDLocation lastLatlng, int roverSpeedCount) {
		if (lastLatlng != null) {
			if (roverSpeedCount == 1) {
				addOverspeed();
			}
			track += RidingUtils.getTrackStr(lastLatlng, durationtime,
					roverSpeedCount);
			setEndPoint(lastLatlng);
		}
	}

	/**
	 * An empty counter becomes "1", otherwise the text is parsed and incremented, e.g. "3" becomes
	 * "4"; text that is not a number is logged and left unchanged.
	 */
	private void addOverspeed() {
		try {
			if (TextUtils.isEmpty(overspeed)) {
				overspeed = "1";
			} else {
				overspeed = "" + (Integer.parseInt(overspeed) + 1);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Same counting rule as addOverspeed, applied to coverspeed.
	 */
	public void addCOverspeed() {
		try {
			if (TextUtils.isEmpty(coverspeed)) {
				coverspeed = "1";
			} else {
				coverspeed = "" + (Integer.parseInt(coverspeed) + 1);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 把maptype设为1（百度坐标系）
	 */
	public void setBaiduMapType() {
		maptype = "1";
	}

	/**
	 * Rebuilds the point list from the track text, passing along the city name and code.
	 */
	public List<MyBDLocation> getTrackList() {
		return RidingUtils.parseTrack(track, city, citycode);
	}

	public static final Parcelable.Creator<RidingJsonData> CREATOR = new Parcelable.Creator<RidingJsonData>() {

		@Override
		public RidingJsonData createFromParcel(Parcel source) {
			return new RidingJsonData(source);
		}

		@Override
		public RidingJsonData[] newArray(int size) {
			return new RidingJsonData[size];
		}
	};

	/**
	 * 必须读取的顺序与写入的顺序一致，否则会出错
	 */
	public void readFromParcel(Parcel source) {
		// Reads start point, end point, statistics, track, pace, city, info, counters and maptype,
		// in the same order writeToParcel writes them; any added field must go at the same
		// position in both methods.
		startlat = source.readDouble();
		startlng = source.readDouble();
		startheight = source.readDouble();
		starttime = source.readLong();

		endlat = source.readDouble();
		endlng = source.readDouble();
		endheight = source.readDouble();
		endtime = source.readLong();

		totaltime = source.readLong();
		durationtime = source.readDouble();
		distance = source.readDouble();
		steephilldistance = source.readDouble();
		steephilltime = source.readDouble();
		cumulativerise = source.readDouble();
		minheight = source.readDouble();
		maxheight = source.readDouble();
		calories = source.readDouble();
		score = source.readDouble();
		maxspeed = source.readDouble();
		avgspeed = source.readDouble();
		track = source.readString();

		maxpace = source.readDouble();
		avgpace = source.readDouble();
		pace = source.readString();

		city = source.readString();
		citycode = source.readString();

		info = source.readString();
		overspeed = source.readString();
		coverspeed = source.readString();
		maptype = source.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match readFromParcel exactly, because fields are read back by position
		// and not by name.
		dest.writeDouble(startlat);
		dest.writeDouble(startlng);
		dest.writeDouble(startheight);
		dest.writeLong(starttime);

		dest.writeDouble(endlat);
		dest.writeDouble(endlng);
		dest.writeDouble(endheight);
		dest.writeLong(endtime);

		dest.writeLong(totaltime);
		dest.writeDouble(durationtime);
		dest.writeDouble(distance);
		dest.writeDouble(steephilldistance);
		dest.writeDouble(steephilltime);
		dest.writeDouble(cumulativerise);
		dest.writeDouble(minheight);
		dest.writeDouble(maxheight);
		dest.writeDouble(calories);
		dest.writeDouble(score);
		dest.writeDouble(maxspeed);
		dest.writeDouble(avgspeed);
		dest.writeString(track);

		dest.writeDouble(maxpace);
		dest.writeDouble(avgpace);
		dest.writeString(pace);

		dest.writeString(city);
		dest.writeString(citycode);

		dest.writeString(info);
		dest.writeString(overspeed);
		dest.writeString(coverspeed);
		dest.writeString(maptype);
	}
}
