package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine to start, so it only
 * keeps the application context, which BitmapDescriptorFactory uses to read resources.
 */
public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
