/*
 * Wraps a single Baidu LocationClient, built when the object is constructed, so callers can attach
 * or detach listeners and start, refresh or stop periodic location fixes. The constructor stores
 * the request interval before calling init(), so the option object built there uses it. That
 * option object is created once and reused for the life of the instance.
 */
package com.obterix.move.map.baidu;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationService {
	private Context context;
	private LocationClientOption locationClientOption;
	/**
	 * The 3000 ms default is overwritten by the constructor argument before init() reads it.
	 */
	private int scanSpan = 3000;
	private LocationClient locationClient = null;

	public BaiduLocationService(Context context, int scanSpan) {
		this.context = context;
		this.scanSpan = scanSpan;
		// Must run after scanSpan is assigned, because init() builds the option object that copies
		// the interval.
		init();
	}
	private void init() {
		if (locationClient == null) {
			locationClient = new LocationClient(context);
			locationClient.setLocOption(getDefaultLocationClientOption());
		}
	}
	/**
	 * Built lazily and cached, so a later change to scanSpan would not reach this option object or
	 * the client.
	 */
	private LocationClientOption getDefaultLocationClientOption(){
		if (locationClientOption == null) {
			locationClientOption = new LocationClientOption();
			/**
			 * LocationMode 定位模式
			 * Hight_Accuracy 高精度定位模式：同时使用网络定位和GPS定位
			 * Battery_Saving 低功耗定位模式：只使用网络定位（Wi-Fi和cell）
			 * Device_Sensors 仅用设备定位模式：只使用GPS进行定位
			**/
			locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			
			locationClientOption.setCoorType("bd09ll");               //坐标类型，BD09ll 百度经纬度
			locationClientOption.setScanSpan(scanSpan);               //发起定位请求的间隔时间，ms为单位
			locationClientOption.setOpenGps(true);                          //是否打开Gps
			locationClientOption.setIsNeedAddress(true);                //设置是否需要地址信息
			locationClientOption.setIsNeedAltitude(true);               //设置是否需要高度信息
			locationClientOption.setLocationNotify(false);              //设置是否打开gps进行定位的时候通知
			locationClientOption.setEnableSimulateGps(true);            //设置是否允许模拟gps
			locationClientOption.SetIgnoreCacheException(false);
			locationClientOption.setIgnoreKillProcess(false);           //设置定位是否等待线程结束后再销毁定位服务
			locationClientOption.setIsNeedLocationDescribe(false);      //设置是否需要位置语义化结果
			locationClientOption.setIsNeedLocationPoiList(false);       //设置是否需要POI结果
			locationClientOption.setNeedDeviceDirect(false);            //设置定位SDK是否需要传感器方向
		}
		return locationClientOption;
	}

	/**
	 * Returns false when the listener is null or no client exists; true only means the listener
	 * was handed to the client.
	 */
	public boolean registerListener(BDLocationListener listener) {
		if (listener != null && locationClient != null) {
			locationClient.registerLocationListener(listener);
			return true;
		}
		return false;
	}

	public boolean unRegisterListener(BDLocationListener listener) {
		if (listener != null && locationClient != null) {
			locationClient.unRegisterLocationListener(listener);
			return true;
		}
		return false;
	}

	/**
	 * A first call starts the client; a call while it is running asks for an immediate extra fix
	 * instead of restarting it.
	 */
	public void start() {
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}else if(locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
	}

	/**
	 * Does nothing if the client was never started or is already stopped.
	 */
	public void stop() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}
	
	/**
	 * 是否开启
	 */
	public boolean isStarted() {
		return locationClient != null ? locationClient.isStarted() : false;
	}

}
