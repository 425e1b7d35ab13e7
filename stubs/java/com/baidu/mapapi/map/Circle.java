package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Circle: a filled circle of a radius in metres around a point,
 * made by BaiduMap.addOverlay(CircleOptions).
 */
public class Circle extends Overlay {
	LatLng center;
	int radius;
	int fillColor;

	public LatLng getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}
}
