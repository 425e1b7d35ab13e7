package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (6.x API: startWithConfigure with an
 * UMAnalyticsConfig). The served com.umeng.umsdk:analytics 8.0.0 (and 7.5.4) no longer has
 * UMAnalyticsConfig or startWithConfigure, so this plain stand-in takes their place. It sends and
 * records nothing: there is no statistics server. Only the calls the app makes exist.
 */
public class MobclickAgent {

	/** The configuration handed to startWithConfigure; kept so a restart can see it. */
	private static UMAnalyticsConfig sConfig;

	public static void startWithConfigure(UMAnalyticsConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("UMAnalyticsConfig is null");
		}
		sConfig = config;
	}

	public static void setDebugMode(boolean debug) {
		// nothing is recorded, so there is nothing to debug
	}

	public static void openActivityDurationTrack(boolean open) {
		// no durations are recorded
	}

	public static void onResume(Context context) {
		// session start: not recorded
	}

	public static void onPause(Context context) {
		// session end: not recorded
	}

	public static void onPageStart(String pageName) {
		// page view: not recorded
	}

	public static void onPageEnd(String pageName) {
		// page view: not recorded
	}

	public static void onEvent(Context context, String eventId, String label) {
		// event: not recorded
	}

	public static void onKillProcess(Context context) {
		// nothing is kept that would need saving before the process ends
		sConfig = null;
	}

	/**
	 * Analytics start-up settings: app key and channel.
	 */
	public static class UMAnalyticsConfig {
		private final Context context;
		private final String appKey;
		private final String channelId;

		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
			this.context = context;
			this.appKey = appKey;
			this.channelId = channelId;
		}
	}
}
