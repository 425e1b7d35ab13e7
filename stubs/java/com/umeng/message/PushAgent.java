package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng push SDK's PushAgent. The served com.umeng.umsdk:push 6.0.1 AAR has no
 * setAppkeyAndSecret or setMessageChannel (it takes them from UMConfigure of com.umeng.umsdk:common),
 * and it registers through the Taobao ACCS/agoo channel with native libraries (libtnet,
 * libcocklogic: Android .so files only) that cannot load on the JVM. This plain stand-in keeps the
 * settings and the click handler it is given; with no push server, registration fails (the
 * callback hears onFailure, on the main looper as the SDK would answer) and there is no
 * registration id.
 */
public class PushAgent {

	private static PushAgent sInstance;

	private final Context context;
	private String appKey;
	private String appSecret;
	private String messageChannel;
	private int notificationPlaySound;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void setAppkeyAndSecret(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setMessageChannel(String channel) {
		this.messageChannel = channel;
	}

	public void setNotificationPlaySound(int playSound) {
		this.notificationPlaySound = playSound;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	/**
	 * There is no push server to register with: the callback hears onFailure asynchronously.
	 */
	public void register(final IUmengRegisterCallback callback) {
		if (callback == null) {
			return;
		}
		final String reason = appKey == null || appSecret == null ? "app key or secret not set"
				: "no push server to register with";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure("-1", reason);
			}
		});
	}

	/**
	 * Registration never succeeds, so there is no id.
	 */
	public String getRegistrationId() {
		return "";
	}
}
