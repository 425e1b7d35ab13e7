package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's Polyline: a line through points, in one colour or one colour per
 * segment, made by BaiduMap.addOverlay(PolylineOptions).
 */
public class Polyline extends Overlay {
	List<LatLng> points = new ArrayList<LatLng>();
	List<Integer> colors;
	int color = 0xff000000;
	int width = 5;

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}
