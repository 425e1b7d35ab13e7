/*
 * Wraps the analytics agent behind a process-wide HAS_INIT flag. initialize configures and starts
 * the agent once, and the session, page and kill calls do nothing until that flag is set. onEvent
 * is the one entry point that initializes lazily and opens a session itself. Every agent call is
 * wrapped so that an exception is logged and swallowed rather than thrown to the caller.
 */
package com.obterix.move.umeng;

import android.content.Context;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.Log;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 * 
 */
public class AnalyticsHelper {

	/**
	 * Shared by every static method here; destroy resets it, so a later initialize runs the whole
	 * configuration again.
	 */
	private static boolean HAS_INIT = false;

	public static void initialize(Context mContext) {
		try {
			if (!HAS_INIT) {
				MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
						mContext, UmengConfig.UMENG_ANALYTICS_APP_KEY, ApplicationInit.chl);
				MobclickAgent.startWithConfigure(config);
				// 关闭debug调试
				MobclickAgent.setDebugMode(false);
				// 设置为false不采集Activity的使用时长数据
				MobclickAgent.openActivityDurationTrack(false);
				// Set last, so if any earlier call throws, the flag stays false and the next
				// initialize starts over.
				HAS_INIT = true;
			}
		} catch (Exception e) {
			Log.d(e);
		}

	}

	public static void destroy() {
		HAS_INIT = false;
	}

	/**
	 * 启动session计时,启动MobclickAgent.onResume实际是启动session及计时
	 * 
	 * @param mContext
	 */
	public static void onStartSession(Context mContext) {
		if (HAS_INIT) {
			try {
				MobclickAgent.onResume(mContext);
			} catch (Exception e) {
				Log.d(e);
			}
		}
	}

	/**
	 * 停止session计时,启动MobclickAgent.onPause实际是停止session及计时
	 * 
	 * @param mContext
	 */
	public static void onStopSession(Context mContext) {
		if (HAS_INIT) {
			try {
				MobclickAgent.onPause(mContext);
			} catch (Exception e) {
				Log.d(e);
			}
		}
	}

	/**
	 * 记录pv，android umeng不能统计fragment页面 需要手动统计
	 * 
	 * @param mPageName
	 */
	public static void onPageStart(String mPageName) {
		if (HAS_INIT) {
			try {
				MobclickAgent.onPageStart(mPageName);
			} catch (Exception e) {
				Log.d(e);
			}
		}
	}

	/**
	 * 统计pv，android umeng不能统计fragment页面 需要手动统计
	 * 
	 * @param mPageName
	 */
	public static void onPageEnd(String mPageName) {
		if (HAS_INIT) {
			try {
				MobclickAgent.onPageEnd(mPageName);
			} catch (Exception e) {
				Log.d(e);
			}
		}
	}

	/**
	 * 统计事件
	 * 
	 * @param mContext
	 * @param eventId
	 * @param filter
	 */
	public static void onEvent(Context mContext, int eventId, String filter) {
		// If initialization fails here, the flag stays false and no session starts, but the event
		// call below is still attempted.
		if (!HAS_INIT) {
			initialize(mContext);
			onStartSession(mContext);
		}
		try {
			// The numeric id is sent as its decimal string, so 42 becomes "42".
			MobclickAgent.onEvent(mContext, eventId + "", filter);
		} catch (Exception e) {
			Log.d(e);
		}
	}

	/**
	 * 安全的关闭进程
	 * 
	 * @param mContext
	 */
	public static void onKillProcess(Context mContext) {
		if (HAS_INIT) {
			try {
				MobclickAgent.onKillProcess(mContext);
			} catch (Exception e) {
				Log.d(e);
			}
		}
	}

}
