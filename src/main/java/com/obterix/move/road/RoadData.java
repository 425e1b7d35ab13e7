/*
 * Holds a shared road route as returned by the server, with its raw JSON text in rcJson.
 * parseRcJsonData turns that text into the RCJsonData tree of start and end points, tracks, routes
 * and points. It then builds CacheData: the flat point list from RoadHelper, the lowest and
 * highest height, the running distance and one chart entry per point. Heights and coordinates of
 * Point are strings, and AltitudeHelper treats a height of "0" as missing.
 */
package com.obterix.move.road;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RoadData extends BaseNdData{
	
	public RCJsonData rcJsonData;
	public CacheData cacheData;
	public String RCID;
	public String rcJson;
	public String UID;
	public String RCTitle;
	public String NickName;
	public String ImgUrl;
	public String CollectionNum;
	public String OnCollectionClick;
	public int HasCollection;
	
	public static class RCJsonData{
		public double distance;
		public double cumulativerise;
		public double startlat;
		public double startlng;
		public double endlat;
		public double endlng;
		public double startheight;
		public double endheight;
		public String info;
		public String citycode;
		public String city;
		public String maptype;
		public List<Track> track;
	}
	
	public static class Track {
		public int planPointCount;
		public Point infoPt;
		public double routeDistance;
		public String address;
		public List<Route> routes;
	}
	
	public static class Route{
		public double duration;
		public double distance;
		public int pointsCount;
		public List<Point> points;
	}
	
	public static class Point {
		public String h;
		public String lat;
		public String lng;
	}
	
	public static class CacheData {
		public ArrayList<Point> pointList = new ArrayList<Point>();
		public ArrayList<RidingChartInfo> ridingChartInfoList = new ArrayList<RidingChartInfo>();
		public double maxheight;
		public double minheight;
		public double distance;
	}
	
	public void parseRcJsonData(){
		try {
			if (!TextUtils.isEmpty(rcJson)) {
				// Removes a comma directly before a closing brace, e.g. {"a":1,} becomes {"a":1},
				// so Gson can parse the text.
				rcJson = rcJson.replaceAll(",\\}", "\\}");
				Gson gson = new Gson();
				rcJsonData = gson.fromJson(rcJson, RCJsonData.class);
				// The raw text is cleared after parsing, so a second call finds it empty and
				// leaves the parsed data as it is.
				rcJson = "";
				if (rcJsonData != null) {
					cacheData = new CacheData();
					cacheData.pointList = RoadHelper.getPointList(rcJsonData, true);
					if (cacheData.pointList != null) {
						double distance = 0;
						LatLng preLatLng = null;
						LatLng curLatLng = null;
						double h = 0;
						int size = cacheData.pointList.size();
						for (int i = 0; i < size; i++) {
							Point point = cacheData.pointList.get(i);
							// A height or coordinate string that is not a number throws here and
							// ends the loop, keeping the chart entries built so far.
							h = Double.valueOf(point.h);
							curLatLng = new LatLng(Double.valueOf(point.lat), Double.valueOf(point.lng));
							// The first point seeds both extremes and later points update one of
							// them; e.g. heights 10, 30, 5 give max 30 and min 5.
							if (i == 0) {
								cacheData.maxheight = h;
								cacheData.minheight = h;
							} else if (h > cacheData.maxheight) {
								cacheData.maxheight = h;
							} else if (h < cacheData.minheight) {
								cacheData.minheight = h;
							}
							// distance is a running total along the points, so each chart entry
							// carries the distance from the first point to that point.
							distance += RidingUtils.calculateLineDistance(preLatLng, curLatLng);
							preLatLng = curLatLng;
							cacheData.ridingChartInfoList.add(RoadHelper.getRidingChartInfo(Double.valueOf(point.lat), Double.valueOf(point.lng), h, distance));
							cacheData.distance = distance;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

}
