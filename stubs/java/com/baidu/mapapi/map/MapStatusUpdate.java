package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, or a fit of
 * bounds into a pixel box, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
public final class MapStatusUpdate {
	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;
	final int width;
	final int height;

	MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
	}

	/** The status this update gives when applied to the current one. */
	MapStatus apply(MapStatus current) {
		if (bounds != null) {
			LatLng center = bounds.getCenter();
			double[] ne = BaiduMap.toWorld(bounds.northeast, 0);
			double[] sw = BaiduMap.toWorld(bounds.southwest, 0);
			double spanX = Math.abs(ne[0] - sw[0]);
			double spanY = Math.abs(ne[1] - sw[1]);
			float fit = MapStatus.MAX_ZOOM;
			if (spanX > 0 && width > 0) {
				fit = (float) Math.min(fit, Math.log(width / spanX) / Math.log(2));
			}
			if (spanY > 0 && height > 0) {
				fit = (float) Math.min(fit, Math.log(height / spanY) / Math.log(2));
			}
			return new MapStatus(center, fit);
		}
		return new MapStatus(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
	}
}
