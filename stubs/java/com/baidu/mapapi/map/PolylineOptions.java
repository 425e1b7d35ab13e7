/*
 * Rejects null or single-point lists, ignores widths of zero or less, and gives each new Polyline
 * its own copies of the point and colour lists.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions: the builder of a Polyline.
 */
public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private List<Integer> colors;
	private int color = 0xff000000;
	private int width = 5;
	private int zIndex;

	public PolylineOptions points(List<LatLng> points) {
		if (points == null) {
			throw new IllegalArgumentException("points list can not be null");
		}
		if (points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** One colour per segment, in order. */
	public PolylineOptions colorsValues(List<Integer> colors) {
		this.colors = colors;
		return this;
	}

	public PolylineOptions width(int width) {
		if (width > 0) {
			this.width = width;
		}
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null) {
			throw new IllegalStateException("when you add polyline, you must at least supply 2 points");
		}
		Polyline line = new Polyline();
		line.points = new ArrayList<LatLng>(points);
		line.colors = colors == null ? null : new ArrayList<Integer>(colors);
		line.color = color;
		line.width = width;
		line.zIndex = zIndex;
		return line;
	}
}
