/*
 * Supplies shared behaviour to the activities that extend it. onCreate pins the font scale to 1.0,
 * installs a FlingExit detector and plays the enter slide, and finish plays the exit slide.
 * onResume starts analytics, pushes the activity on ActivityManager (onDestroy pops it) and
 * re-arms a static TeleListener that latches a ringing call. When a paused activity finds the app
 * off top, the screen locked or a call rung, resetPreferences flips the static origin flag to
 * FROM_OTHER and schedules a repeat local notification, which the next onResume cancels. While
 * isInteruptOperation is set, every key and touch event is swallowed.
 */
package com.obterix.move;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.obterix.move.home.LocalNotification;
import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.FlingExit;
import com.obterix.move.util.Log;
import com.obterix.move.util.MemoryCareUtil;
import com.obterix.move.util.Utils;
import com.obterix.move.util.Waiting;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends Activity {

    public static final int FROM_NONE = -1;
    public static final int FROM_APP = 0;
    public static final int FROM_OTHER = 1;
    /**
     * Static, so one value is shared by every activity. savePreferences sets FROM_APP and
     * resetPreferences sets FROM_OTHER, and while it stays FROM_OTHER further resetPreferences
     * calls do nothing.
     */
    private static int mIsFromOtherApplication = FROM_NONE;
    public static final int DIALOG_DOWNLOAD_END = 44410;
    protected boolean isEnable = false;
    protected int batteryRemain = 0;

    /**
     * 是否支持手机滑动返回功能
     */
    private boolean isFilingExitEnable = true;
    protected boolean isNeedSkinSwitch = true;
    protected int mainCreateCount = 0;
    /**
     * When true, onDestroy skips MemoryCareUtil.cleanMemory for this activity.
     */
    protected boolean keepProperties = false;
    /**
     * Cleared in onCreate and onResume, and set true only by resetPreferences when the shared
     * listener saw a ringing call.
     */
    protected boolean isPhoneCallIn;
    /**
     * Set by the showWaiting overload whose last argument is a boolean, and cleared by hideWaiting
     * only if a waiting view was showing. While true, dispatchKeyEvent and dispatchTouchEvent
     * consume events without passing them on.
     */
    protected boolean isInteruptOperation = false;// true时不能进行点击，长按等操作
    private Waiting waiting;
    protected boolean isCreated = false;
    private Handler mHandler = new Handler();
    private FlingExit.OnFlingExcuteCallBack callBack = new FlingExit.OnFlingExcuteCallBack() {
        @Override
        public boolean onFlingExcute() {
            return onFlingExitExcute();
        }
    };

    /**
     * Returns true whenever isNeedExcuteFlingExit is true, even when finishSpecify handled the
     * gesture and nothing was finished here. Otherwise it returns false without acting.
     */
    public boolean onFlingExitExcute() {
        if (isNeedExcuteFlingExit()) {
            if (!finishSpecify()) {
                // With an adjust-resize soft input mode the keyboard is hidden first and finish
                // waits 150 ms on mHandler. In any other mode both happen at once.
                if (Utils.isSoftInputModeAdjustmentOptions(BaseActivity.this,
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
                    Utils.hiddenKeyboard(BaseActivity.this);
                    if (mHandler != null)
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 150);
                } else {
                    Utils.hiddenKeyboard(BaseActivity.this);
                    finish();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPhoneCallIn = false;
        super.onCreate(savedInstanceState);
        requestDefaultScaledDensity();
        // dispatchTouchEvent uses this detector whenever fling exit is enabled, so touch dispatch
        // relies on onCreate having run.
        flingExitDetector = new FlingExit(this, callBack);
        isCreated = true;
        enterAnimation();
    }

    /**
     * 子类可重写滑动返回的处理，返回true时不再执行默认的finish
     */
    protected boolean finishSpecify() {
        return false;
    }

    /**
     * 字体缩放比例统一做成1.0
     */
    protected final void requestDefaultScaledDensity() {
        // Works on a copy of the current configuration with only fontScale changed. For example, a
        // system font scale of 1.3 becomes 1.0, so sp sizes render as at the default text size.
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(getLocalClassName());
        AnalyticsHelper.onStartSession(this);
        isEnable = true;
        ActivityManager.getInstance().push(this);
        // The listener is static, so all activities share one instance. reSet clears a ringing
        // flag latched during an earlier pause, so only calls after this resume count.
        if (phoneListeren == null) {
            phoneListeren = new TeleListener();
        }
        phoneListeren.reSet();
        isPhoneCallIn = false;
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(phoneListeren,
                PhoneStateListener.LISTEN_CALL_STATE);
        // Undoes the notification that resetPreferences schedules when an activity pauses while
        // the app is being left.
        LocalNotification.cancelNotification();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public boolean isEnable() {
        return isEnable;
    }

    protected static TeleListener phoneListeren;

    /**
     * Treats the pause as leaving the app when ActivityManager.isTopApplication is false, the
     * screen is locked, or the shared listener saw a ringing call since the last resume. In that
     * case it calls resetPreferences.
     */
    private void resumeOrgSet() {
        if (phoneListeren == null) {
            phoneListeren = new TeleListener();
        }
        if (!ActivityManager.isTopApplication() || Utils.isScreenLocked()
                || phoneListeren.isInterrupted()) {
            resetPreferences();
        }
    }

    @Override
    protected void onPause() {
        isEnable = false;
        super.onPause();
        AnalyticsHelper.onPageEnd(getLocalClassName());
        AnalyticsHelper.onStopSession(this);
        // Below KitKat the check runs at once. From KitKat on it runs 500 ms later, through a
        // Handler created here on the main thread, after this activity has already paused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            resumeOrgSet();
        } else {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    resumeOrgSet();
                }
            }.sendEmptyMessageDelayed(0, 500);
        }
        // Only activities started with CODE_ON_CALLBACK set to true fire the callback manager
        // here. That runs and removes the most recently pushed unkeyed callback, passing it a null
        // bundle.
        if (getIntent().getBooleanExtra(CallBackManager.CODE_ON_CALLBACK, false))
            CallBackManager.getIntence().onCallBack(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().pop(this);
        if (!keepProperties)
            MemoryCareUtil.cleanMemory(this);
    }

    /**
     * 不要随便变更finish的行为，确实需要调父类finish的用finishBySuper
     */
    public void finish() {
        // Every finish plays the exit slide; finishBySuper finishes without it.
        super.finish();
        exitAnimation();
    }

    public void finishBySuper() {
        super.finish();
    }

    protected void enterAnimation() {
        overridePendingTransition(R.anim.in_from_right, R.anim.hold);
    }

    protected void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取showwaiting等待类
     */
    public Waiting getWaiting() {
        if (waiting == null) {
            waiting = new Waiting(this);
        }
        return waiting;
    }

    /**
     * waitType 等待类型
     */
    public void showWaiting(int waitType) {
        // If a waiting view is already showing, the call is ignored, including the new wait type.
        if (!getWaiting().isWaiting()) {
            getWaiting().showWaiting(waitType);
        }
    }

    public void showWaiting(Runnable runnable) {
        getWaiting().wait(runnable);
    }

    /**
     * waitType 等待类型
     */
    public void showWaiting(boolean isBlur, int waitType) {
        if (!getWaiting().isWaiting()) {
            getWaiting().setBlur(isBlur).showWaiting(waitType);
        }
    }

    /**
     * waitType 等待类型
     */
    public void showWaiting(boolean isBlur, boolean isSpecial, int waitType) {
        if (!getWaiting().isWaiting()) {
            getWaiting().setBlur(isBlur).setIsSpecial(isSpecial)
                    .showWaiting(waitType);
        }
    }

    /**
     * waitType 等待类型
     *
     * @param isInteruptOperation true 不能进行点击或者返回等操作
     */
    public void showWaiting(boolean isBlur, int waitType, boolean isInteruptOperation) {
        // The flag is stored even if a waiting view is already up and nothing new is shown.
        this.isInteruptOperation = isInteruptOperation;
        if (!getWaiting().isWaiting()) {
            getWaiting().setBlur(isBlur).showWaiting(waitType);
        }
    }

    /**
     * 指定资源和是否模糊背景
     *
     * @param strRes 字符串资源
     * @param isBlur 是否模糊背景
     */
    public void showWaiting(int strRes, boolean isBlur) {
        // Unlike the overloads above, this always shows, with wait type 0, without checking
        // whether a waiting view is already up.
        getWaiting().setTipResource(strRes).setBlur(isBlur)
                .showWaiting(0);
    }

    public void hideWaiting() {
        if (getWaiting().isWaiting()) {
            getWaiting().hideWaiting();
            isInteruptOperation = false;
        }
        // The load listener is told to hide even when no waiting view was showing.
        if (loadListener != null) {
            loadListener.hideLoading();
        }
    }

    public boolean isWaiting() {
        return getWaiting().isWaiting();
    }

    public void setMustShowWaiting(boolean isMustShow) {
        getWaiting().setIsMustShow(isMustShow);
    }

    /**
     * Latches on RINGING. The idle and off-hook states leave the flag as it was, so only reSet,
     * called from onResume, clears it.
     */
    public static class TeleListener extends PhoneStateListener {

        private boolean isInterrupted = false;;

        public TeleListener() {

        }

        public boolean isInterrupted() {
            return isInterrupted;
        }

        public void reSet() {
            isInterrupted = false;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isInterrupted = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 静止状态
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }
    }

    /**
     * Setting FROM_APP re-arms resetPreferences, so the next time the app is left it schedules the
     * notification again.
     */
    public void savePreferences() {
        Log.i("$$ **** savePreferences ****");
        isCreated = false;
        mIsFromOtherApplication = FROM_APP;
    }

    /**
     * Acts once per change to FROM_OTHER. From FROM_NONE or FROM_APP, the first call sets
     * FROM_OTHER, records a ringing call in isPhoneCallIn and schedules the repeat notification. A
     * second call before savePreferences does nothing.
     */
    public void resetPreferences() {
        if (mIsFromOtherApplication != FROM_OTHER) {
            mIsFromOtherApplication = FROM_OTHER;
            if (phoneListeren == null)
                phoneListeren = new TeleListener();
            if (phoneListeren.isInterrupted()) {
                isPhoneCallIn = true;
            }
            LocalNotification.setRepeatNotification();
        }
    }

    private static long lastBackTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the event, so even the back key is ignored while operations are
        // blocked.
        if (isInteruptOperation) {
            return true;
        } else {
            boolean handled = super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                // Set after the up event of a back press has been handled.
                lastBackTime = System.currentTimeMillis();
            }
            return handled;
        }
    }

    public void disableFlingExit() {
        isFilingExitEnable = false;
    }

    /**
     * Returns true here for every activity. A subclass returning false makes onFlingExitExcute
     * return false without finishing.
     */
    public boolean isNeedExcuteFlingExit() {
        return true;
    }

    private FlingExit flingExitDetector;

    /**
     * 拦截操作时吞掉触摸事件，否则先交给滑动返回处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInteruptOperation)
            return true;
        // Once disableFlingExit has been called, touches skip the detector. When the detector
        // consumes an event, the view hierarchy never receives it.
        if (isFilingExitEnable && flingExitDetector.flingExitProcess(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private static long lastClickTime;
    private final long click_interval_time = 300L;

    public boolean canClickBack() {
        return canClickBack(click_interval_time);
    }

    /**
     * lastClickTime is updated even when the click is refused, so steady tapping keeps being
     * refused. With 300 ms, taps at 1000, 1250 and 1500 ms give true (if the one before was long
     * ago), then false, then false, since each gap is 250 ms.
     */
    public boolean canClickBack(long click_interval_time) {
        long thisClickTime = System.currentTimeMillis();
        boolean can_click_back = thisClickTime - lastClickTime > click_interval_time;
        lastClickTime = thisClickTime;
        return can_click_back;
    }

    /**
     * Applies the same rule against lastBackTime, which is static and which dispatchKeyEvent also
     * overwrites on each back key-up once the event has been handled.
     */
    public boolean canKeyBack(long click_interval_time) {
        long thisClickTime = System.currentTimeMillis();
        boolean can_click_back = thisClickTime - lastBackTime > click_interval_time;
        lastBackTime = thisClickTime;
        return can_click_back;
    }

    public interface OnLoadListener {
        void showLoading();

        void hideLoading();
    }

    private OnLoadListener loadListener;

    /**
     * Every context this activity uses passes through Calligraphy's wrapper, which applies its
     * font handling to inflated views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * 申请屏幕常亮
     *
     * @param Request
     */
    public final void requestScreenOn(boolean Request) {
        // True adds FLAG_KEEP_SCREEN_ON and false clears it; with no window the call does nothing.
        if (Request) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }
}
