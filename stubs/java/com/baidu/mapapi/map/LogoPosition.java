package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LogoPosition: where MapView would put the map logo (the
 * stand-in draws none, it only keeps the choice).
 */
public enum LogoPosition {
	logoPostionleftBottom, logoPostionleftTop, logoPostionCenterBottom, logoPostionCenterTop, logoPostionRightBottom, logoPostionRightTop
}
