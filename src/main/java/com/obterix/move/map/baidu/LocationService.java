package com.obterix.move.map.baidu;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obterix.move.gps.GpsHelper;
import com.obterix.move.util.Log;

/**
 * 系统GPS定位服务：按间隔从LocationManager的GPS取点，并回调卫星颗数和GPS开关状态。
 * 与GpsService一样监听GPS的位置、卫星状态和开关；信号强弱的划分与GpsHelper.getGpsSignalType相同。
 */
public class LocationService {

	public interface OnMyLocationListener {
		/** 新的定位点（WGS-84） */
		public void onLocationChanged(Location location);

		/** 卫星状态回调：GPS是否打开，卫星颗数 */
		public void onGpsStatus(boolean isOpen, int count);

		/** GPS开关状态 */
		public void isGpsEnabled(boolean isGpsEnabled);
	}

	private Context context;
	private LocationManager mLocationManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 定位间隔，ms
	private int scanSpan;
	private OnMyLocationListener mListener;
	private boolean isStarted = false;
	// 开始定位后还没有收到定位点
	private boolean isLoading = true;
	private Location mLastLocation;
	// 卫星个数
	private int mSatelliteCount = 0;

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			mLastLocation = location;
			isLoading = false;
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(provider + "开启");
			if (mListener != null) {
				mListener.isGpsEnabled(true);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(provider + "禁用");
			mSatelliteCount = 0;
			if (mListener != null) {
				mListener.isGpsEnabled(false);
				mListener.onGpsStatus(false, 0);
			}
		}
	};

	// 卫星状态监听器
	private final GnssStatus.Callback statusCallback = new GnssStatus.Callback() {

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			mSatelliteCount = status != null ? status.getSatelliteCount() : 0;
			Log.d("搜索到：" + mSatelliteCount + "颗卫星");
			if (mListener != null) {
				mListener.onGpsStatus(isGpsEnabled(), mSatelliteCount);
			}
		}

		@Override
		public void onStarted() {
			Log.d("GPS定位启动");
			if (mListener != null) {
				mListener.onGpsStatus(isGpsEnabled(), mSatelliteCount);
			}
		}

		@Override
		public void onStopped() {
			Log.d("GPS定位结束");
			mSatelliteCount = 0;
			if (mListener != null) {
				mListener.onGpsStatus(false, 0);
			}
		}
	};

	public LocationService(Context context, int scanSpan) {
		this.context = context;
		this.scanSpan = scanSpan;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnMyLocationListener(OnMyLocationListener listener) {
		mListener = listener;
	}

	/** 开始定位；已开始时重新请求定位 */
	public void start() {
		if (mLocationManager == null) {
			return;
		}
		if (isStarted) {
			removeListener();
		} else {
			isLoading = true;
		}
		boolean enabled = isGpsEnabled();
		if (mListener != null) {
			mListener.isGpsEnabled(enabled);
		}
		try {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, scanSpan, 0, locationListener, Looper.getMainLooper());
			mLocationManager.registerGnssStatusCallback(statusCallback, mHandler);
			isStarted = true;
		} catch (Exception e) {
			// 没有定位权限等
			Log.e(e);
			isStarted = false;
		}
	}

	public void stop() {
		removeListener();
		isStarted = false;
	}

	private void removeListener() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
			mLocationManager.unregisterGnssStatusCallback(statusCallback);
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	/** 是否还在等待第一个定位点 */
	public boolean isLoading() {
		return isLoading;
	}

	/** 最近一次的定位点，没有时为null */
	public Location getLastLocation() {
		return mLastLocation;
	}

	/** 判断当前GPS是否可用 */
	public boolean isGpsEnabled() {
		return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 按卫星颗数得到GPS信号强弱：0颗为已打开，1-4颗弱，5-9颗中度，10颗以上强；GPS关闭时为CLOSE */
	public GpsHelper.GpsSignalType getGpsSignalType(int count) {
		GpsHelper.GpsSignalType type = GpsHelper.GpsSignalType.CLOSE;
		if (isGpsEnabled()) {
			if (count < 1) {
				type = GpsHelper.GpsSignalType.OPEN;
			} else if (count < 5) {
				type = GpsHelper.GpsSignalType.WEAK;
			} else if (count < 10) {
				type = GpsHelper.GpsSignalType.MIDDLE;
			} else {
				type = GpsHelper.GpsSignalType.STRONG;
			}
		}
		return type;
	}
}
