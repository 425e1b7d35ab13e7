/*
 * Turns GpsService readings into a five-level signal state for a listener and asks the user to
 * enable GPS when it is off. The constructor takes the shared GpsService, hooks its on/off
 * callback, and prepares a broadcast receiver and a settings dialog. Callers then call
 * registerReceiver() and start(). After that, each RECEIVE_ACTION broadcast or switch change runs
 * requestGpsStatus, which reports the level, satellite count and last location.
 * unRegisterReceiver() and close() stop the updates, and destory() tears down the shared service.
 */
package com.obterix.move.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.provider.Settings;
import android.widget.ImageView;

import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;

/**
 * className:GpsHelper
 * des:GPS管理工具类
 *
 */
public class GpsHelper {

    /**
     * GPS信号状态
     */
    public enum GpsSignalType {
        /**关闭*/
        CLOSE,
        /**打开*/
        OPEN,
        /**弱*/
        WEAK,
        /**中度*/
        MIDDLE,
        /**强*/
        STRONG,
    }

    /** GPS状态监听 */
    public interface OnGpsStatusLisener {

        /** 状态回调 */
        public void onCallBack(GpsSignalType type, int num, Location location);

        /** 是否继续运动 */
        public void continueSports(boolean isContinue);

    }

    private GpsService mGpsService;
    private Context mContext;
    private OnGpsStatusLisener mGpsStatusLisener;

    /**
     * 默认构造函数
     * @param context
     * @param gpsStatusLisener
     */
    public GpsHelper(Context context, OnGpsStatusLisener gpsStatusLisener) {
        mContext = context;
        mGpsStatusLisener = gpsStatusLisener;
        init();
    }

    /** 初始化相关操作 */
    private void init() {
        mGpsService = GpsService.getInstance(mContext);
        // setGPSSwitchListener holds a single listener, so a later GpsHelper on the same service
        // replaces this one.
        mGpsService.setGPSSwitchListener(new GpsService.GPSSwitchListener() {
            @Override
            public void onGpsSwitch(boolean enabled) {
                //如果开关状态发生变化，则请求一次GPS状态
                requestGpsStatus();
            }
        });
        gpsSignalFilter = new IntentFilter(GpsService.RECEIVE_ACTION);
        gpsSignalFilter.setPriority(1000);

        // The receiver is only built here; it gets nothing until registerReceiver() is called.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent) {
                    String action = intent.getAction();
                    if (GpsService.RECEIVE_ACTION.equals(action)) {
                        requestGpsStatus();
                    }
                }
            }
        };
        initDialog();
    }

    private AlertDialog dialog;

    /** 注册监听 */
    private boolean isRegisted = false;

    /**
     * GPS状态接收意图
     */
    private IntentFilter gpsSignalFilter;

    /**
     * GPS状态接收广播
     */
    private BroadcastReceiver mReceiver;

    private void initDialog() {
        // The dialog asks the user to enable GPS. Confirm dismisses it and opens the system
        // location settings screen; cancel only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.gps_dialog_msg));
        builder.setPositiveButton(R.string.common_btn_confirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog = builder.create();
    }

    /** 是否打开GPS */
    public boolean isGpsOpen() {
        // Same as isGpsOpen(true): shows the enable-GPS dialog when GPS is off.
        return isGpsOpen(true);
    }
    
    /** 是否打开GPS */
    public boolean isGpsOpen(boolean needShowDialog) {
        // Starts as true, so a missing GpsService counts as enabled. The dialog is shown only when
        // GPS is actually off and needShowDialog is true.
        boolean isOpen = true;
        if (null != mGpsService && !mGpsService.isGPSEnable()) {
            isOpen = false;
            if (null != mContext && null != dialog && needShowDialog) {
                dialog.show();
            }
        }
        return isOpen;
    }
    
    /** 请求状态回调 */
    public void requestGpsStatus() {
        // Does nothing without a listener. Otherwise it reads the service's static satellite count
        // and last location, which is still null before the first fix.
        if (null != mGpsService && null != mGpsStatusLisener) {
            mGpsStatusLisener.onCallBack(
                    getGpsSignalType(), mGpsService.getSatelliteCount(),
                    mGpsService.getLocation());
        }
    }

    /** 获取GPS的状态 */
    public GpsSignalType getGpsSignalType() {
        GpsSignalType type = GpsSignalType.CLOSE;
        if (null != mGpsService && mGpsService.isGPSEnable()) {
            // Maps the satellite count to a level: 0 gives OPEN, 1–4 WEAK, 5–9 MIDDLE, and 10 or
            // more STRONG. For example, 7 satellites fails <1 and <5 but passes <10, so the level
            // is MIDDLE. CLOSE stays whenever GPS is disabled or the service is missing.
            if (mGpsService.getSatelliteCount() < 1) {
                // gps已打开
                type = GpsSignalType.OPEN;
            } else if (mGpsService.getSatelliteCount() < 5) {
                // gps信号弱
                type = GpsSignalType.WEAK;
            } else if (mGpsService.getSatelliteCount() < 10) {
                // gps信号中度
                type = GpsSignalType.MIDDLE;
            } else {
                // gps信号强
                type = GpsSignalType.STRONG;
            }
        }
        return type;
    }

    
    /** 注册监听广播 */
    public void registerReceiver() {
        // isRegisted stops a second registration. unRegisterReceiver checks the same flag, so it
        // never unregisters a receiver that isn't registered, which Android answers with
        // IllegalArgumentException.
        if (!isRegisted && null != mContext && null != mReceiver
                && null != gpsSignalFilter) {
            mContext.registerReceiver(mReceiver, gpsSignalFilter);
            isRegisted = true;
        }
    }

    /** 解注册监听广播 */
    public void unRegisterReceiver() {
        if (isRegisted && null != mContext && null != mReceiver) {
            mContext.unregisterReceiver(mReceiver);
            isRegisted = false;
        }
    }

    /** 关闭相关操作 */
    public void close() {
        if (null != mGpsService) {
            // Only stops the location and satellite updates; the service instance and its last
            // readings stay, so start() can resume.
            mGpsService.removeListener();
        }
    }
    
    /** 销毁管理器 */
    public void destory() {
        if(null != mGpsService) {
            // Clears the shared readings and the singleton reference, so the next
            // GpsService.getInstance builds a new service. This helper keeps the old instance,
            // which from then on reports GPS as disabled.
            mGpsService.destory();
        }
    }

    /** 开始监听GPS */
    public void start() {
        if (null != mGpsService) {
            // Registers the location and satellite listeners on the shared service; the service
            // ignores repeated calls until close() removes them.
            mGpsService.requestListener();
        }
    }

    public static void updateGpsStatusUI(ImageView gpsLevel,
            GpsSignalType mGPSType) {
        // Each signal level selects its own drawable; a null argument leaves the ImageView
        // unchanged.
        if (null != gpsLevel && null != mGPSType) {
            switch (mGPSType) {
                case CLOSE:
                    gpsLevel.setImageResource(R.drawable.gps_signal_close);
                    break;
                case OPEN:
                    gpsLevel.setImageResource(R.drawable.gps_signal_open);
                    break;
                case WEAK:
                    gpsLevel.setImageResource(R.drawable.gps_signal_weak);
                    break;
                case MIDDLE:
                    gpsLevel.setImageResource(R.drawable.gps_signal_middle);
                    break;
                case STRONG:
                    gpsLevel.setImageResource(R.drawable.gps_signal_strong);
                    break;
                default:
                    break;
            }
        }
    }
}
