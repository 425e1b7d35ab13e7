/*
 * Sets up the whole process when the application is created. It installs the crash handler and
 * fills public static fields that other classes read, such as AboutActivity reading clientVer. It
 * then prepares storage, toasts, fonts, push, sharing, maps, speech and IM helpers. It also counts
 * started activities to notice when the app moves between foreground and background, and records
 * those moments through SplashADHelper. The memory callbacks only log and then defer to the
 * superclass.
 */
package com.obterix.move;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.obterix.move.ad.SplashADHelper;
import com.obterix.move.crash.CrashHandler;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.tts.BaiduTtsManager;
import com.obterix.move.umeng.PushHelper;
import com.obterix.move.umeng.SocialHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.umeng.socialize.UMShareAPI;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationInit extends MultiDexApplication {
    /**
     * Assigned in onCreate. It is null before the application is created.
     */
    public static Context baseContext;
    public static String packageName;

    // app 版本
    public static String lastVersion = null;
    public static String clientVer = null;
    public static String serverVer = null;

    /**
     * Default channel. onCreate replaces it with the UMENG_CHANNEL manifest metadata, which
     * Bundle.getString turns into null if the key is absent.
     */
    public static String chl = "lx0001";
    public static String resolution = null;

    /**
     * True when PreferenceUtils does not report clientVer as initialized.
     */
    public static boolean isNewVersion = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is set up before every other step in onCreate.
        CrashHandler catchHandler = CrashHandler.getInstance();
        //注册crashHandler  
        catchHandler.init(getApplicationContext());

        baseContext = getBaseContext();
        packageName = getPackageName();
        lastVersion = PreferenceUtils.getLastVersionString();
        // The package name and root folder must be set before mounteStorage, which creates the
        // paths from them.
        StorageUtils.setPackageName(packageName);
        StorageUtils.setShelfRootPath("kuqi");// 根目录
        StorageUtils.mounteStorage(); //路径创建
        Utils.hostnameVerifier();

        ToastHelper.initHelper();
        // 设置网络模式
        PreferenceUtils.setNetworkEnable(baseContext, 2);
        // 获取版本号
        try {
            // If this lookup throws, clientVer stays null, and the isNewVersion check below
            // receives null.
            clientVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isNewVersion = !PreferenceUtils.isInitialized(clientVer);
        // Always the string "9". It is not read from the package or from preferences.
        serverVer = Integer.toString(9);
        // 获取渠道
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                // GET_META_DATA is needed for metaData to be filled in. Without it metaData is
                // null and chl keeps its default.
                ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    chl = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught, and it gets a different fallback from the field's
            // default.
            chl = "lx20000";
            Log.e(e);
        }
        Log.e("=============chl:" + chl);
        // 获取系统分辨率
        int[] wh = Utils.getScreenWH();
        // For example, wh[0]=1080 and wh[1]=1920 give "1080x1920".
        resolution = wh[0] + "x" + wh[1];

        // Sets the default font from the assets path and reads per-view overrides from the
        // fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/DEFAULT.TTF")
                .setFontAttrId(R.attr.fontPath).build());

        PushHelper.initialize(this);

        UMShareAPI.get(this);
        SocialHelper.bindPlatformConfig();
        //  百度地图  SDK初始化
        BaiduMapHelper.initialize(getApplicationContext());
        BaiduTtsManager.initialize();
        // Registered during onCreate, so the count covers every activity start and stop from the
        // first one.
        registerActivityLifecycle();
        if (OpenImUtils.init(this)) {
        }
    }

    @Override
    public void onTerminate() {
        Log.e("==============onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {//根据不同的内存状况作出相应的处理
        // Each listed level only writes a log line. Levels not listed are not logged, and every
        // level still reaches super.onTrimMemory.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE: Log.e("==============onTrimMemory:内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存 "); break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW: Log.e("==============onTrimMemory:内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存"); break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL: Log.e("==============onTrimMemory:内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存"); break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN: Log.e("==============onTrimMemory:内存不足，并且该进程的UI已经不可见了"); break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND: Log.e("==============onTrimMemory:内存不足，并且该进程是后台进程"); break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE: Log.e("==============onTrimMemory:内存不足，并且该进程在后台进程列表的中部"); break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE: Log.e("==============onTrimMemory:内存不足，并且该进程在后台进程列表最后一个，马上就要被清理"); break;
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {//当系统的内存低于平常状态时，调用这个方法通知。
        Log.e("==============onLowMemory");
        super.onLowMemory();
    }

    /**
     * Number of activities that have been started but not yet stopped. It is zero exactly when no
     * activity is visible.
     */
    public int count = 0;

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e(activity + "onActivityStarted");
                // Only the change from 0 to 1 counts as coming to the foreground. Example: A
                // starts (0 to 1, foreground time saved), B starts (1 to 2), A stops (2 to 1,
                // nothing saved).
                if (count == 0) {
                    Log.e(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    SplashADHelper.setForeGroundTime(activity, System.currentTimeMillis());
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e(activity + "onActivityStopped");
                // The decrement comes before the check, so the last stop, from 1 to 0, records the
                // background time. In the example above, that happens when B stops.
                count--;
                if (count == 0) {
                    Log.e(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    SplashADHelper.setBackGroundTime(activity, System.currentTimeMillis());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    
}
