/*
 * start, stop and a setLocOption made while started register or re-register one platform GPS
 * listener on the main looper, with scanSpan as the minimum interval. Each platform fix, and the
 * last known fix that requestLocation posts, goes through deliver. deliver builds a fresh
 * BDLocation and calls a copy of the listener list, so a listener may unregister while it is being
 * called.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. It hands on to the platform
 * LocationManager's GPS provider (so Robolectric's location manager can feed fixes) and turns each
 * fix into a BDLocation of type TypeGpsLocation, converted from WGS-84 to the option's coordinate
 * type, for every registered BDLocationListener on the main thread. No network location and no
 * address data.
 */
public final class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
			if (option.scanSpan < 1000) {
				// A span under one second asks for a single fix.
				removeUpdates();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
			if (started) {
				removeUpdates();
				requestUpdates();
			}
		}
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			requestUpdates();
		}
	}

	public void stop() {
		if (started) {
			started = false;
			removeUpdates();
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Hands the provider's last known fix to the listeners; 0 if one was handed on, 6 if not started, 1 if there is none. */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		LocationManager manager = getManager();
		Location last = null;
		try {
			last = manager != null ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		} catch (SecurityException e) {
			last = null;
		}
		if (last == null) {
			return 1;
		}
		final Location fix = last;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(fix);
			}
		});
		return 0;
	}

	private LocationManager getManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestUpdates() {
		LocationManager manager = getManager();
		if (manager == null) {
			return;
		}
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, option.scanSpan), 0f, gpsListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			started = false;
		} catch (IllegalArgumentException e) {
			started = false;
		}
	}

	private void removeUpdates() {
		LocationManager manager = getManager();
		if (manager != null) {
			manager.removeUpdates(gpsListener);
		}
	}

	/**
	 * A callback comes only when a fix arrives, and it is always typed TypeGpsLocation, whereas
	 * the Baidu SDK also calls listeners on failure with an error type such as
	 * TypeNetWorkException or TypeServerError.
	 */
	private void deliver(Location fix) {
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeGpsLocation);
		double[] latLng = convert(fix.getLatitude(), fix.getLongitude(), option.coorType);
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		if (fix.hasAltitude()) {
			location.setAltitude(fix.getAltitude());
		}
		location.setRadius(fix.hasAccuracy() ? fix.getAccuracy() : 0f);
		location.setSpeed(fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0f);
		if (fix.hasBearing()) {
			location.setDirection(fix.getBearing());
		}
		location.setTime(fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis());
		location.setCoorType(option.coorType);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	// WGS-84 -> GCJ-02 -> BD-09 with the published offset formulas (krasovsky ellipsoid), applied only inside China's box.
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private static double[] convert(double lat, double lng, String coorType) {
		if ("wgs84".equalsIgnoreCase(coorType) || lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] {lat, lng};
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		double gLat = lat + dLat;
		double gLng = lng + dLng;
		if (coorType != null && coorType.toLowerCase().startsWith("bd09")) {
			double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
			double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
			return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
		}
		return new double[] {gLat, gLng};
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
