package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: the base of the marker, polyline and circle
 * option builders; BaiduMap.addOverlay turns one into the matching Overlay.
 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
