/*
 * Tests a coordinate against inclusive latitude/longitude boxes. A point counts as inside only if
 * it lies in at least one INSIDE box and in none of the OUTSIDE boxes.
 */
package com.obterix.move.map.baidu;

/**
 * 判断经纬度是否在中国境内（粗略范围：几块矩形拼合，再去掉周边国家和台湾的矩形）。
 * 国内的坐标才需要做GCJ-02/BD-09的偏移。
 */
public class BorderUtils {

	/** 国内范围，每项为 {北纬上限, 西经度, 南纬下限, 东经度} */
	private static final double[][] INSIDE = {
		{49.2204, 79.4462, 42.8899, 96.3300},
		{54.1415, 109.6872, 39.3742, 135.0002},
		{42.8899, 73.1246, 29.5297, 124.143255},
		{29.5297, 82.9684, 26.7186, 97.0352},
		{29.5297, 97.0253, 20.4143, 124.367395},
		{20.4143, 107.975793, 17.871542, 111.744104},
	};

	/** 上面范围内要去掉的部分（台湾、越南北部、俄罗斯远东等） */
	private static final double[][] OUTSIDE = {
		{25.398623, 119.921265, 21.785006, 122.497559},
		{22.284000, 101.865200, 20.098800, 106.665000},
		{21.542200, 106.452500, 20.487800, 108.051000},
		{55.817500, 109.032300, 50.325700, 119.127000},
		{55.817500, 127.456800, 49.557400, 137.022700},
		{44.892200, 131.266200, 42.569200, 137.022700},
	};

	/**
	 * Example: lat 45, lng 85 lies in the first INSIDE box (latitude 42.8899 to 49.2204, longitude
	 * 79.4462 to 96.33), and no OUTSIDE box covers that longitude, so the result is true. A point
	 * outside every INSIDE box returns false without checking OUTSIDE.
	 */
	public static boolean isInsideChina(double lat, double lng) {
		for (double[] rect : INSIDE) {
			if (inRect(rect, lat, lng)) {
				for (double[] out : OUTSIDE) {
					if (inRect(out, lat, lng)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	private static boolean inRect(double[] rect, double lat, double lng) {
		// The bounds are inclusive, so a point exactly on an edge counts as inside; the indices
		// follow the {north, west, south, east} order of the tables.
		return lat <= rect[0] && lat >= rect[2] && lng >= rect[1] && lng <= rect[3];
	}
}
