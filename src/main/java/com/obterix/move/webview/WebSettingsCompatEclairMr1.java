/*
 * Applies WebSettings options. The two app cache setters go through invoke, which looks up the
 * method by name at run time. DOM storage and overview mode are set with direct calls.
 */
package com.obterix.move.webview;

import android.webkit.WebSettings;

import com.obterix.move.util.Log;

import java.lang.reflect.Method;

/**
 * ECLAIR_MR1及以上的WebSettings设置。AppCache的两个方法在API 33移除，只在系统仍提供时通过反射调用。
 */
class WebSettingsCompatEclairMr1 {

	public static void setAppCacheEnabled(WebSettings settings, boolean flag) {
		invoke(settings, "setAppCacheEnabled", boolean.class, flag);
	}

	public static void setAppCachePath(WebSettings settings, String appCachePath) {
		invoke(settings, "setAppCachePath", String.class, appCachePath);
	}

	public static void setDomStorageEnabled(WebSettings settings, boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public static void setLoadWithOverviewMode(WebSettings settings, boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	private static void invoke(WebSettings settings, String name, Class<?> type, Object value) {
		try {
			// A missing method is logged at debug level and skipped, so the other settings still
			// apply on systems without app cache. Other reflection failures are logged as errors.
			Method method = settings.getClass().getMethod(name, type);
			method.invoke(settings, value);
		} catch (NoSuchMethodException e) {
			Log.d(name + " is not supported on this system.");
		} catch (Exception e) {
			Log.e(e);
		}
	}
}
