/*
 * Disables the system keyguard as soon as it is built, and watches for the screen turning off so
 * it can bring up RidingScreenActivity after one second. The string fields keyguard, callState,
 * phoneResult and ring act as small state machines that are shared by the screen receiver and
 * handlerPhone. handlerPhone re-enables the keyguard and wakes the screen while a call rings, then
 * restores the disabled state on hang-up. destory() must be called to re-enable the keyguard and
 * unregister the receiver and phone listener.
 */
package com.obterix.move.riding;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obterix.move.util.Log;

public class KeyguardManagerHelper {
	
	private Context mContext = null;	
    private PowerManager pm = null;	
    private PowerManager.WakeLock wl = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private KeyguardManager mKeyguardManager = null;
    private ScreenReceiver mReceiver = null;
    private PhoneStateListener mPhoneStateListener = null;
    /**
     * The last phone message handled, "IDLE", "RINGING" or "OFFHOOK", so a repeat of the same
     * message does not act twice.
     */
    private String callState = "IDLE";
    /**
     * Holds "RINGING" from ring to hang-up; the screen-off receiver only opens the riding screen
     * while this is "IDLE".
     */
    private String phoneResult = "IDLE";
    /**
     * Lower-case "idle"/"ringing" marks whether the keyguard toggle for the current ring has
     * already happened.
     */
    private String ring = "idle";
    /**
     * Holds "keyguard" before init, "start" while this helper has the system keyguard disabled,
     * and "end" after it is re-enabled.
     */
    private String keyguard = "keyguard";

	/**
	 * pm may be null, in which case init fetches it. With a null context nothing is set up and
	 * keyguard stays "keyguard", so destory skips screenBack.
	 */
	public KeyguardManagerHelper(Context mContext, PowerManager pm) {
		this.mContext = mContext;
		this.pm  = pm;
		init();
	}

	private void init() {		
		if (mContext != null) {
			if (pm == null) {
				pm  = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			}
			mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
			mReceiver = new ScreenReceiver();
			// The keyguard is disabled right away and marked "start", which is what lets destory
			// know it must re-enable it.
			screenHold();
			keyguard = "start";
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.SCREEN_OFF");
			mContext.registerReceiver(mReceiver, filter);
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// The listener only calls the base method; it is kept in a field so destory can detach
			// it with LISTEN_NONE.
			tm.listen(mPhoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	public void destory() {
		// The keyguard is re-enabled only if this helper is the one that disabled it.
		if ("start".equals(keyguard)) {
			screenBack();
			keyguard = "end";
		}
		if (mContext != null && mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Nulling mReceiver also makes any still-pending delayed screen-off message return
			// early.
			mReceiver = null;
		}
		if (mContext != null && mPhoneStateListener != null) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
	}
	
	private void screenBack() {
		if (mKeyguardLock != null ) {
			mKeyguardLock.reenableKeyguard();
			Log.e("screenBack:恢复系统锁屏！！！");
		}
	}

	private void screenHold() {
		if (mContext != null ) {
			// The lock is recreated if missing, so screenHold works even if init never made one.
			if (mKeyguardLock == null) {
				mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
				mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
			}
			mKeyguardLock.disableKeyguard();
			Log.e( "screenHold:替换系统锁屏！！！");
		}
	}
	
	public class ScreenReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("android.intent.action.SCREEN_OFF")) {
					// 锁屏幕 关掉屏幕时的处理操作
					Log.e( "----屏幕关闭");
					// Nothing is launched while a call is ringing or in progress.
					if ("IDLE".equals(phoneResult)) {
						// The Handler posts to the looper of the thread that receives the
						// broadcast; the launch happens 1000 ms after screen-off.
						new Handler(){

							@Override
							public void handleMessage(Message msg) {
								if (mReceiver == null) {
									return;
								}
								// Both checks run in order. From "start" the keyguard is
								// re-enabled, set to "end", then disabled again and set to
								// "start"; from "end" only the second step runs. Either way it
								// ends disabled and marked "start".
								if ("start".equals(keyguard)) {
									screenBack();
									keyguard = "end";
								}
								if ("end".equals(keyguard)) {
									screenHold();
									keyguard = "start";
								}
								Intent mIntent = new Intent();
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.setClass(mContext.getApplicationContext(), RidingScreenActivity.class);
								// Screen data is attached only when the context is a
								// RidingService.
								if (mContext instanceof RidingService) {
									Bundle bundle = ((RidingService)mContext).getScreenData();
									mIntent.putExtra("screen_data", bundle);
								}
								mContext.startActivity(mIntent);
							}
							
						}.sendEmptyMessageDelayed(0, 1000);	
					}
				} else if (action.equals("android.intent.action.SCREEN_ON")){
					// 开屏幕 打开屏幕时的处理操作
					Log.e("----屏幕打开");
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		
	}
	
	private Handler handlerPhone = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//挂断电话
				Log.e("----挂断电话");
				// Acts only if the last state was not idle: it restores the disabled keyguard if
				// ringing had re-enabled it, releases the wake lock and clears phoneResult.
				if (!"IDLE".equals(callState)) {
					if ("ringing".equals(ring)) {
						ring = "idle";
						if ("end".equals(keyguard)) {
							screenHold();
							keyguard = "start";
						}
					}
					if (wl != null && wl.isHeld()) {
						wl.release();
						wl = null;
					}
					phoneResult = "IDLE";
				}
				callState = "IDLE";
				break;
				
			case 1:
				//电话响起
				Log.e("----电话响起");
				// On the first ring the keyguard is re-enabled, and a dim wake lock that also
				// turns the screen on is acquired; phoneResult "RINGING" blocks the screen-off
				// launch.
				if (!"RINGING".equals(callState)) {
					if ("idle".equals(ring)) {
						ring = "ringing";
						if ("start".equals(keyguard)) {
							screenBack();
							keyguard = "end";
						}
					}
					wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, 
							"RecordService");
					wl.acquire();
					phoneResult = "RINGING";
				}
				callState = "RINGING";
				break;
				
			case 2:
				//电话接听
				Log.e("----电话接听");
				// Answering only records the state; the wake lock and keyguard stay as set until
				// the hang-up message.
				callState = "OFFHOOK";
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}		
	};
	
}
