/*
 * Fills in missing heights on a route by querying an HTTP elevation service. updateAltitude walks
 * the start point, the end point, each track's info point and its route points. Each point whose
 * height is "0" becomes a "lat,lng|" fragment, and the fragments are packed into batches of at
 * most maxCount. Each batch is fetched in order into altitudeList, and only after every batch
 * succeeds does applyAltitudes walk the route again in the same order, handing out values from the
 * front. The endpoint comes from saved preferences, then the zone config list, then a built-in
 * default, and a request that throws moves on to the next configured endpoint. All batch state
 * lives in instance fields that each update call resets through clear.
 */
package com.obterix.move.road;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.obterix.move.ApplicationInit;
import com.obterix.move.download.DownloadFactory;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.map.baidu.BorderUtils;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.netprotocol.ZoneConfigData;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 海拔数据处理工具
 */
public class AltitudeHelper {

	/**默认路线海拔接口网址**/
	private final static String DEFAULT_URL = "http://203.0.113.10/maps/api/elevation/json?";
	
	/**默认每组请求数量**/
	private final static int DEFAULT_COUNT = 300;
	
	/**上次路线海拔接口网址**/
	private final static String KEY_URL = "LAST_ALTITUDE_URL";
	
	/**上次路线海拔请求数量**/
	private final static String KEY_COUNT = "LAST_ALTITUDE_COUNT";
	
	/**小数点去位工具**/
	private static DecimalFormat df = new DecimalFormat("#0.000000", new DecimalFormatSymbols(Locale.US));
	
	/**路线海拔接口网址**/
	private String url;
	
	/**当前路线海拔数据**/
	private RoadData.RCJsonData rcJsonData;
	
	/**路线海拔接口网址数据最大数量**/
	private int maxCount;
	
	/**路线海拔接口网址对象**/
	private ArrayList<ZoneConfigData.AltitudeItem> altitudeItems;
	
	/**路线海拔接口网址对象位置**/
	private int altitudeItemIndex = 0;
	
	/**当前处理的路线海拔参数**/
	private String curParams = "";
	
	/**当前路线海拔数量**/
	private int curCount = 0;
	
	/**无路线海拔高度的参数列表**/
	private ArrayList<String> noAltitudeParamsList = new ArrayList<String>();

	/**无路线海拔高度的数量列表**/
	private ArrayList<Integer> noAltitudeCountList = new ArrayList<Integer>();
	
	/**请求的路线海拔高度列表**/
	private ArrayList<Double> altitudeList = new ArrayList<Double>();
	
	/*default constructor*/
	public AltitudeHelper(){
		// The endpoint and batch size are resolved once here; later they change only when a
		// request throws.
		init();
	}
	
	/**去几位小数**/
	public static double formatDouble(double value){
		if (df != null) {
			// Round-trips through text with a US-locale pattern so the decimal separator is always
			// '.', which Double.valueOf needs; e.g. 116.4039871234 becomes 116.403987.
			return Double.valueOf(df.format(value));
		}
		return value;
	}
	
	/**初始化接口网址和数量**/
	private void init(){
		// A URL and count saved under these keys take priority; either may be empty or zero here
		// and is then filled in by checkUrlAndCount.
		url = PreferenceUtils.getString(ApplicationInit.baseContext, KEY_URL);
		maxCount = PreferenceUtils.getInt(ApplicationInit.baseContext, KEY_COUNT);
		altitudeItems = StyleViewBuilder.getAltitudeS();
		checkUrlAndCount();
	}
	
	/**校验URL和数量**/
	private void checkUrlAndCount(){
		// With no saved URL, the first config entry is used and altitudeItemIndex moves past it,
		// so updateUrlAndCount starts from the next entry; the built-in default is used only when
		// the config list is null or empty.
		if (TextUtils.isEmpty(url)) {
			if (altitudeItems != null && !altitudeItems.isEmpty()) {
				if (altitudeItemIndex >= 0 && altitudeItemIndex < altitudeItems.size()) {
					try {
						ZoneConfigData.AltitudeItem altitudeItem = altitudeItems.get(altitudeItemIndex);
						url = altitudeItem.url;
						maxCount = Integer.valueOf(altitudeItem.maxCount);
						altitudeItemIndex++;
					} catch (Exception e) {
						Log.e(e);
					}
				}
			} else {
				url = DEFAULT_URL;
			}
		}
		// A missing or non-positive count falls back to 300 points per request.
		if (maxCount <= 0) {
			maxCount = DEFAULT_COUNT;
		}
	}
	
	/**更新URL和数量**/
	private boolean updateUrlAndCount(){
		// Returns true after switching to the next config entry whose URL differs from the current
		// one; entries with the same URL are skipped by recursing with the index advanced, and
		// false means the list is used up.
		if (altitudeItems != null && !altitudeItems.isEmpty() && altitudeItemIndex >= 0 && altitudeItemIndex < altitudeItems.size()) {
			try {
				ZoneConfigData.AltitudeItem altitudeItem = altitudeItems.get(altitudeItemIndex);
				if (!altitudeItem.url.equals(url)) {
					url = altitudeItem.url;
					maxCount = Integer.valueOf(altitudeItem.maxCount);
					altitudeItemIndex++;
					return true;
				} else {
					altitudeItemIndex++;
					return updateUrlAndCount();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return false;
	}
	
	/**清除请求变量**/
	private void clear(){
		// Resets every per-call field so batches and results from an earlier call never carry into
		// the next one.
		rcJsonData = null;
		curParams = "";
		curCount = 0;
		noAltitudeParamsList.clear();
		noAltitudeCountList.clear();
		altitudeList.clear();
	}
	
	/**获取无海拔点的经纬度请求参数**/
	private String getPointParam(String lat, String lng, String h){
		String result = "";
		// Only points whose height string is exactly "0" and whose coordinates are not "0" are
		// requested; any other point yields an empty string, which addParams ignores.
		if ("0".equals(h) && !"0".equals(lat) && !"0".equals(lng)) {
			double dlat = Double.valueOf(lat);
			double dlng = Double.valueOf(lng);
			double[] coor = {
				dlat, dlng,
			};
			// Coordinates inside China are converted from BD09 to GCJ02 before querying; points
			// outside are sent as given.
			if (BorderUtils.isInsideChina(dlat, dlng)) {
				coor = CoordinateUtils.coordinateLatlng(dlat, dlng, CoordinateUtils.TYPE_BD09_TO_GCJ02);
			}
			// Produces a fragment such as "39.915012,116.403987|"; the trailing bar separates
			// points and is trimmed from the last one in getAltitudeUrl.
			result = formatDouble(coor[0]) + "," + formatDouble(coor[1]) + "|";
		}
		return result;
	}
	
	/**添加参数**/
	private void addParams(String parma){
		// Appends to the open batch and closes it when it reaches maxCount; e.g. with maxCount 300
		// and 650 requestable points this yields batches of 300 and 300, leaving 50 open for the
		// caller to flush.
		if (!TextUtils.isEmpty(parma) && curCount < maxCount) {
			curParams += parma;
			curCount++;
			if (curCount == maxCount) {
				noAltitudeParamsList.add(curParams);
				noAltitudeCountList.add(curCount);
				curParams = "";
				curCount = 0;
			}
		}
	}
	
	/**更新路线海拔**/
	public boolean updateAltitude(RoadData.RCJsonData rcJsonData){
		// Returns false for null input or when any batch fails, and then no height is written;
		// returns true when nothing needed a height or when all fetched heights were applied.
		clear();
		if (rcJsonData != null) {
			this.rcJsonData = rcJsonData;
			if (rcJsonData.track != null && !rcJsonData.track.isEmpty()) {
				// Order is start, end, then each track's info point followed by its route points.
				// applyAltitudes hands out results in this same order.
				addParams(getPointParam(rcJsonData.startlat + "", rcJsonData.startlng + "", rcJsonData.startheight == 0 ? "0" : rcJsonData.startheight + ""));
				// A zero double height is passed as "0" rather than the "0.0" that concatenation
				// gives, so getPointParam sees it as missing; the start point above does the same.
				addParams(getPointParam(rcJsonData.endlat + "", rcJsonData.endlng + "", rcJsonData.endheight == 0 ? "0" : rcJsonData.endheight + ""));
				int size0 = rcJsonData.track.size();
				for (int i = 0; i < size0; i++) {
					RoadData.Track track = rcJsonData.track.get(i);
					addParams(getPointParam(track.infoPt.lat, track.infoPt.lng, track.infoPt.h));
					if (track.routes != null && !track.routes.isEmpty()) {
						int size1 = track.routes.size();
						for (int j = 0; j < size1; j++) {
							RoadData.Route route = track.routes.get(j);
							if (route.points != null && !route.points.isEmpty()) {
								int size2 = route.points.size();
								for (int k = 0; k < size2; k++) {
									RoadData.Point point = route.points.get(k);
									addParams(getPointParam(point.lat, point.lng, point.h));
								}
							}
						}
					}
				}
				// Flushes the last partial batch; without it, points after the final full batch
				// would never be requested.
				if (!TextUtils.isEmpty(curParams) && curCount > 0) {
					noAltitudeParamsList.add(curParams);
					noAltitudeCountList.add(curCount);
				}
			}
			int size3 = noAltitudeParamsList.size();
			if (size3 > 0) {
				for (int i = 0; i < size3; i++) {
					// Batches are fetched strictly in order so altitudeList matches request order;
					// the first failure stops the loop and the results gathered so far are not
					// applied.
					boolean requested = requestAltitude(noAltitudeParamsList.get(i), noAltitudeCountList.get(i));
					if (!requested) {
						return false;
					}
				}
				applyAltitudes();
			}
			return true;
		}
		return false;
	}
	
	/**更新路线海拔**/
	private void applyAltitudes(){
		// Mirrors the selection rules of getPointParam so each value lands on the point it was
		// requested for, consuming altitudeList from the front and stopping as soon as it is
		// empty.
		if (rcJsonData != null && altitudeList.size() > 0 && rcJsonData.track != null && !rcJsonData.track.isEmpty()) {
			// startheight == 0 corresponds to the "0" passed when building requests, and start and
			// end are consumed first because they were queued first.
			if (altitudeList.size() > 0 && rcJsonData.startlat != 0 && rcJsonData.startlng != 0 && rcJsonData.startheight == 0) {
				rcJsonData.startheight = altitudeList.get(0);
				altitudeList.remove(0);
				if (altitudeList.size() == 0) {
					return;
				}
			}
			if (altitudeList.size() > 0 && rcJsonData.endlat != 0 && rcJsonData.endlng != 0 && rcJsonData.endheight == 0) {
				rcJsonData.endheight = altitudeList.get(0);
				altitudeList.remove(0);
				if (altitudeList.size() == 0) {
					return;
				}
			}
			int size0 = rcJsonData.track.size();
			for (int i = 0; i < size0; i++) {
				RoadData.Track track = rcJsonData.track.get(i);
				if (altitudeList.size() > 0 && !"0".equals(track.infoPt.lat) && !"0".equals(track.infoPt.lng) && "0".equals(track.infoPt.h)) {
					// Stored as text such as "52.3", so the point no longer reads as "0" and would
					// not be requested again.
					track.infoPt.h = "" + String.valueOf(altitudeList.get(0));
					altitudeList.remove(0);
					if (altitudeList.size() == 0) {
						return;
					}
				}
				if (track.routes != null && !track.routes.isEmpty()) {
					int size1 = track.routes.size();
					for (int j = 0; j < size1; j++) {
						RoadData.Route route = track.routes.get(j);
						if (route.points != null && !route.points.isEmpty()) {
							int size2 = route.points.size();
							for (int k = 0; k < size2; k++) {
								RoadData.Point point = route.points.get(k);
								if (altitudeList.size() > 0 && !"0".equals(point.lat) && !"0".equals(point.lng) && "0".equals(point.h)) {
									point.h = "" + String.valueOf(altitudeList.get(0));
									altitudeList.remove(0);
									if (altitudeList.size() == 0) {
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**请求路线海拔**/
	private boolean requestAltitude(String param, int count){
		// Returns true only when the reply has exactly count results; a null reply or a size
		// mismatch returns false without switching endpoint.
		if (!TextUtils.isEmpty(param) && count > 0) {
			String newUrl = getAltitudeUrl(url, param);
			if (!TextUtils.isEmpty(newUrl)) {
				AltitudeData altitudeData = null;
				try {
					String jsonString = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getContent(newUrl, -1);
					if (jsonString != null) {
						Gson gson = new Gson();
						altitudeData = gson.fromJson(jsonString, AltitudeData.class);
					}
				} catch (Exception e) {
					Log.e();
					// A thrown error switches to the next configured endpoint and retries the same
					// batch; the recursion ends when updateUrlAndCount runs out of entries.
					return updateUrlAndCount() ? requestAltitude(param, count) : false;
				}
				if (altitudeData != null && altitudeData.results != null && altitudeData.results.size() == count) {
					int size0 = altitudeData.results.size();
					for (int i = 0; i < size0; i++) {
						AltitudeData.AltitudeItem altitudeItem = altitudeData.results.get(i);
						// Each elevation is rounded to one decimal, e.g. 43.2871 becomes 43.3,
						// before being added to the shared result list.
						altitudeList.add(Double.valueOf(MathUtils.formatDouble(altitudeItem.elevation, new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)))));
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**获取路线海拔接口网址**/
	private String getAltitudeUrl(String host, String params){
		String url = "";
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(params)) {
			// Drops the final "|", then joins with "locations=", "&locations=" or "?locations="
			// depending on the host; e.g. a host ending in "json?" gives
			// "json?locations=1.0,2.0|3.0,4.0".
			if (params.endsWith("|")) {
				params = params.substring(0, params.length() - 1);
			}
			StringBuffer sb = new StringBuffer(host);
			if (host.endsWith("?")) {
				sb.append("locations=").append(params);
			} else if (host.contains("?")) {
				sb.append("&locations=").append(params);
			} else {
				sb.append("?locations=").append(params);
			}
			url = sb.toString();
		}
		return url;
	}
	
	/**更新骑行海拔**/
	public boolean updateAltitude4Riding(List<LatLng> listPolyline, int offset){
		// Queries every polyline point from index offset on, since each is passed with height "0";
		// returns false when the list has no point past offset or a batch fails.
		clear();
		if (listPolyline != null && listPolyline.size() > offset) {
			int size = listPolyline.size();
			for (int i = offset; i < size; i++) {
				LatLng latLng = listPolyline.get(i);
				addParams(getPointParam(latLng.latitude + "", latLng.longitude + "", "0"));
			}
			// Flushes the last partial batch so trailing points are also requested.
			if (!TextUtils.isEmpty(curParams) && curCount > 0) {
				noAltitudeParamsList.add(curParams);
				noAltitudeCountList.add(curCount);
			}
			int size3 = noAltitudeParamsList.size();
			if (size3 > 0) {
				for (int i = 0; i < size3; i++) {
					boolean requested = requestAltitude(noAltitudeParamsList.get(i), noAltitudeCountList.get(i));
					if (!requested) {
						return false;
					}
				}
				applyAltitudes();
			}
			return true;
		}
		return false;
	}
}
