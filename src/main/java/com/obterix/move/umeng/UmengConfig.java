/*
 * Holds the app ids, secrets and keys read by the other helpers. The Umeng key fields copy the
 * private UMENG_APP_KEY when the class loads; they stay public and non-final, so each can be
 * reassigned on its own.
 */
package com.obterix.move.umeng;

public class UmengConfig {

	/**
	 * These are compile-time constants, so callers keep the values they were compiled with.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
	public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	// 总的APPKEY
	private static String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
	/**
	 * 统计使用同一个APPKEY
	 */
	public static String UMENG_ANALYTICS_APP_KEY = UMENG_APP_KEY;
	/**
	 * 推送使用同一个APPKEY
	 */
	public static String UMENG_PUSH_APP_KEY = UMENG_APP_KEY;
	/**
	 * 推送使用同一个APPSECRET
	 */
	public static String UMENG_PUSH_APP_SECRET = "YOUR_UMENG_PUSH_APP_SECRET";
	/**
	 * 分享使用同一个APPKEY
	 */
	public static String UMENG_SHARE_APP_KEY = UMENG_APP_KEY;
}
