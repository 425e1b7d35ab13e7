/*
 * Holds one sampled riding point: position, altitude, distance and speed.
 */
package com.obterix.move.chart;

import com.baidu.mapapi.model.LatLng;

public class RidingChartInfo {
	public boolean isError;// 是否是错误数据
	public LatLng latLng;
	public float altitude;// 高度
	public float distance;// 里程(千米)
	public float speed;// 速度(千米每小时)
}
