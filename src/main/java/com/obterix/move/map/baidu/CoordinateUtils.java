package com.obterix.move.map.baidu;

import android.text.TextUtils;

import com.obterix.move.riding.RidingJsonData;
import com.obterix.move.util.Log;

/**
 * 坐标转换：WGS-84（GPS）、GCJ-02（国测局）、BD-09（百度）。
 * 返回的double[]均为 {lat, lng}。只有中国境内（BorderUtils.isInsideChina）的点才做偏移，境外的点原样返回。
 */
public class CoordinateUtils {

	/** coordinateLatlng的类型：百度坐标转国测局坐标 */
	public static final int TYPE_BD09_TO_GCJ02 = 0;
	/** coordinateLatlng的类型：国测局坐标转百度坐标 */
	public static final int TYPE_GCJ02_TO_BD09 = 1;
	/** coordinateLatlng的类型：GPS坐标转百度坐标 */
	public static final int TYPE_WGS84_TO_BD09 = 2;

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	// 克拉索夫斯基椭球长半轴和偏心率平方
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * 按类型转换坐标
	 * @param type 0=BD-09转GCJ-02，1=GCJ-02转BD-09，2=WGS-84转BD-09，其它类型原样返回
	 */
	public static double[] coordinateLatlng(double lat, double lng, int type) {
		switch (type) {
		case TYPE_BD09_TO_GCJ02:
			return bd09_To_gcj02(lat, lng);
		case TYPE_GCJ02_TO_BD09:
			return gcj02_To_bd09(lat, lng);
		case TYPE_WGS84_TO_BD09:
			return wgs84_To_bd09(lat, lng);
		default:
			return new double[] {lat, lng};
		}
	}

	public static double[] wgs84_To_bd09(double lat, double lng) {
		double[] gcj = wgs84_To_gcj02(lat, lng);
		return gcj02_To_bd09(gcj[0], gcj[1]);
	}

	public static double[] wgs84_To_gcj02(double lat, double lng) {
		if (!BorderUtils.isInsideChina(lat, lng)) {
			return new double[] {lat, lng};
		}
		double[] d = delta(lat, lng);
		return new double[] {lat + d[0], lng + d[1]};
	}

	public static double[] gcj02_To_bd09(double lat, double lng) {
		if (!BorderUtils.isInsideChina(lat, lng)) {
			return new double[] {lat, lng};
		}
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
	}

	public static double[] bd09_To_gcj02(double lat, double lng) {
		if (!BorderUtils.isInsideChina(lat, lng)) {
			return new double[] {lat, lng};
		}
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] {z * Math.sin(theta), z * Math.cos(theta)};
	}

	/**
	 * 把骑行数据的起点、终点和轨迹点由GCJ-02转为百度坐标，并把maptype设为1
	 * @param checkMapType 为true时，maptype已是1（百度坐标）的数据不再转换
	 */
	public static void changeBaiduLocation(RidingJsonData data, boolean checkMapType) {
		if (data == null) {
			return;
		}
		if (checkMapType && "1".equals(data.maptype)) {
			return;
		}
		changeLocation(data, TYPE_GCJ02_TO_BD09);
		data.setBaiduMapType();
	}

	/**
	 * 把骑行数据的起点、终点和轨迹点由百度坐标转为GCJ-02（上传前调用）
	 */
	public static void changeGCJ02Location(RidingJsonData data) {
		if (data == null) {
			return;
		}
		changeLocation(data, TYPE_BD09_TO_GCJ02);
	}

	private static void changeLocation(RidingJsonData data, int type) {
		double[] start = coordinateLatlng(data.startlat, data.startlng, type);
		data.startlat = start[0];
		data.startlng = start[1];
		double[] end = coordinateLatlng(data.endlat, data.endlng, type);
		data.endlat = end[0];
		data.endlng = end[1];
		data.track = changeTrack(data.track, type);
	}

	/**
	 * 轨迹串为 "lat,lng,高度,时间,状态,,,时长;"，只替换每个点的前两项，其余原样保留
	 */
	private static String changeTrack(String track, int type) {
		if (TextUtils.isEmpty(track)) {
			return track;
		}
		StringBuilder sb = new StringBuilder();
		String[] points = track.split(";");
		for (String point : points) {
			if (TextUtils.isEmpty(point)) {
				continue;
			}
			String[] params = point.split(",", -1);
			if (params.length >= 2) {
				try {
					double[] latlng = coordinateLatlng(Double.parseDouble(params[0]), Double.parseDouble(params[1]), type);
					params[0] = String.valueOf(latlng[0]);
					params[1] = String.valueOf(latlng[1]);
				} catch (NumberFormatException e) {
					Log.e(e);
				}
			}
			sb.append(TextUtils.join(",", params)).append(";");
		}
		return sb.toString();
	}

	/** WGS-84到GCJ-02的偏移量 {dLat, dLng} */
	private static double[] delta(double lat, double lng) {
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] {dLat, dLng};
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
