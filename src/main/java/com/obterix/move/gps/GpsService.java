/*
 * Wraps Android's LocationManager to track GPS fixes and the visible satellite count, keeping the
 * latest readings in static fields read through getters. requestListener() registers a location
 * listener and a GPS status listener. Each fix stores the location, restarts a 30-second timer and
 * sends RECEIVE_ACTION, and the timer sends the same broadcast when no fix arrives in time. GPS
 * start and stop events update isOpenGPS and notify one switch listener. removeListener() undoes
 * the registration, and destory() also clears the readings and the shared instance.
 */
package com.obterix.move.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obterix.move.util.Log;

import java.util.Iterator;

/**
 * className:GpsService
 * des:GPS服务
 *
 */
public class GpsService {

    private Context context;
    // 最小更新时间
    private static final long minTime = 10 * 1000;

    // 获取单例对象
    private static GpsService mGpsService = null;

    // 卫星个数
    private static int mSatelliteCount = 0;

    /**
     * Last fix from onLocationChanged; it is null until the first fix and again after init() or
     * destory().
     */
    private static Location mLocation = null;

    private LocationManager mGPSLocationManager;

    public static final String RECEIVE_ACTION = "com.obterix.move.gps.ON_GPS_SINGLE_CHANGE";

    // GPS是否已经开启
    private static boolean isOpenGPS = false;


    // 检查是否移除了监听器
    private boolean isRemove = false;
    // 检查是否请求了监听器
    private boolean isRequest = false;


    // 开关状态变化监听器
    private GPSSwitchListener switchListener;

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.d("onLocationChanged location:" + location);
            mLocation = location;
            if (mHandler != null) {
                // Each fix cancels the pending timeout (message 0) and schedules a new one 30 s
                // out, so the handler fires only after 30 s with no fix.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
            }
            // A broadcast goes out on every fix; GpsHelper's receiver turns it into a status
            // callback.
            if (context != null) {
                context.sendBroadcast(new Intent(RECEIVE_ACTION));
            }
        }
        /**
         * 定位提供者状态改变
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("当前" + provider + "状态为服务区外状态");
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("当前" + provider + "状态为暂停服务状态");
                    break;

                case LocationProvider.AVAILABLE:
                    Log.d("当前" + provider + "状态为可见状态");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(provider + "开启");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(provider + "禁用");
        }

    };

    // 卫星状态监听器
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            if (mGPSLocationManager != null) {
                switch (event) {
                    // 卫星状态改变
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // Counts every satellite the status reports, not only those used in a fix,
                        // and stores the result in the static count read by getSatelliteCount.
                        final GpsStatus gpsStatus = mGPSLocationManager
                        .getGpsStatus(null);
                        // 获取卫星颗数的默认最大值
                        final int maxSatellites = gpsStatus.getMaxSatellites();
                        // 创建一个迭代器保存所有卫星
                        final Iterator<GpsSatellite> iters = gpsStatus
                            .getSatellites().iterator();
                        int count = 0;
                        while (iters.hasNext() && count <= maxSatellites) {
                            iters.next();
                            count++;
                        }
                        Log.d("搜索到：" + count + "颗卫星");
                        mSatelliteCount = count;
                        break;
    
                    // 定位启动
                    case GpsStatus.GPS_EVENT_STARTED:
                        Log.d("GPS定位启动");
                        // Start and stop events copy the engine state into isOpenGPS and notify
                        // the switch listener, which GpsHelper uses to refresh its status.
                        isOpenGPS = true;
                        if (null != switchListener) {
                            switchListener.onGpsSwitch(true);
                        }
                        break;
    
                    // 定位结束
                    case GpsStatus.GPS_EVENT_STOPPED:
                        Log.d("GPS定位结束");
                        isOpenGPS = false;
                        if (null != switchListener) {
                            switchListener.onGpsSwitch(false);
                        }
                        break;
    
                    // 第一次定位
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        Log.d("GPS第一次定位");
                        break;
    
                    default:
                        break;
                }
            }
        }
    };

    public static GpsService getInstance(Context context) {
        // Lazily creates one shared instance. Only the first call's context is used; later calls
        // return the existing service whatever context they pass.
        if (mGpsService == null) {
            mGpsService = new GpsService(context);
        }
        return mGpsService;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this service. Its only message, 0, marks 30 s without a fix and sends a
     * broadcast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("30秒未定位");
            if (context != null) {
                context.sendBroadcast(new Intent(RECEIVE_ACTION));
            }
        }

    };

    public GpsService(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Resets the static readings, which every instance shares, and then looks up the system
        // LocationManager.
        mSatelliteCount = 0;
        mLocation = null;
        isOpenGPS = false;
        mGPSLocationManager = (LocationManager) context
        .getSystemService(Context.LOCATION_SERVICE);
    }

    /** 判断当前GPS是否可用 */
    public boolean isGPSEnable() {
        // Returns false when the manager is null, as it is after destory().
        return null == mGPSLocationManager ? false : mGPSLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** 获取当前Gps坐标 */
    public Location getLocation() {
        return mLocation;
    }

    /** 获取搜索到的GPS卫星数量 */
    public int getSatelliteCount() {
        return mSatelliteCount;
    }

    /** 请求一下监听器 */
    public void requestListener() {
        // isRequest keeps the listeners from being registered twice. If registration throws, for
        // example without location permission, the error is logged and isRequest stays false, so a
        // later call tries again.
        if (mGPSLocationManager != null && !isRequest) {
            try {
                Log.d("gpservice request");
                mGPSLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, minTime, 0,
                        locationListener);
                mGPSLocationManager.addGpsStatusListener(statusListener);
                isRequest = true;
                isRemove = false;
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    /** GPS是否已经开启了 */
    public boolean isOpenGPS() {
        return isOpenGPS;
    }

    /** 关闭相关操作 */
    public void removeListener() {
        // Unregisters both listeners and cancels any pending 30 s timeout so that no broadcast
        // follows; resetting isRequest lets requestListener register again.
        if (mGPSLocationManager != null) {
            mGPSLocationManager.removeUpdates(locationListener);
            mGPSLocationManager.removeGpsStatusListener(statusListener);
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        isRequest = false;
        isRemove = true;
    }

    public void destory() {
        // The listeners must be removed before the manager reference is nulled below, since
        // removeListener needs it.
        removeListener();
        // 重置卫星个数
        mSatelliteCount = 0;
        // 是否开启GPS
        isOpenGPS = false;
        mLocation = null;
        mGPSLocationManager = null;
        // Clearing the singleton makes the next getInstance build a fresh service.
        mGpsService = null;
    }

    /** 设置开关状态变化监听器 */
    public void setGPSSwitchListener(GPSSwitchListener listener) {
        switchListener = listener;
    }

    /** GPS开关变化监听 */
    public interface GPSSwitchListener {
        public void onGpsSwitch(boolean isGpsOpen);
    }
}
