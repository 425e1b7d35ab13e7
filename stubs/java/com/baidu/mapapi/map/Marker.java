package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon placed at a point, made by
 * BaiduMap.addOverlay(MarkerOptions).
 */
public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f, anchorY = 1.0f;
	boolean flat;
	String title;

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (map != null) {
			map.invalidate();
		}
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
