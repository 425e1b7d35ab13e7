package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap (a Marker, Polyline or
 * Circle). It remembers its map so remove() can take it off again.
 */
public abstract class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	public boolean isRemoved() {
		return map == null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (map != null) {
			map.invalidate();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public int getZIndex() {
		return zIndex;
	}
}
