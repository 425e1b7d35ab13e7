package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the OpenIM SDK's WxThreadHandler (see com.alibaba.mobileim.YWAPI): a handler on the
 * IM's own background thread.
 */
public class WxThreadHandler {
	private static WxThreadHandler sInstance;

	private final Handler handler;

	private WxThreadHandler() {
		HandlerThread thread = new HandlerThread("WxThreadHandler");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized WxThreadHandler getInstance() {
		if (sInstance == null) {
			sInstance = new WxThreadHandler();
		}
		return sInstance;
	}

	public Handler getHandler() {
		return handler;
	}
}
