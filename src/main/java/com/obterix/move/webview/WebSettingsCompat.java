/*
 * Routes four WebSettings setters through an implementation chosen once by SDK level when the
 * class loads. From ECLAIR_MR1 up, each call is forwarded to WebSettingsCompatEclairMr1; below
 * that, each call does nothing. Callers use only the static methods.
 */
package com.obterix.move.webview;

import android.os.Build;
import android.webkit.WebSettings;

public class WebSettingsCompat {

	/**
	 * Contract that both level-specific implementations follow, taking the target WebSettings as
	 * the first argument.
	 */
	static interface WebSettingsCompatImpl {
		/** 
		 * Sets whether the application cache API should be enabled.
		 */
		public abstract void setAppCacheEnabled(WebSettings settings, boolean flag);

		/** Sets the path to the application cache.
		 */
		public abstract void setAppCachePath(WebSettings settings, String appCachePath);

		/** Sets whether the DOM storage API should be enabled.
		 */
		public abstract void setDomStorageEnabled(WebSettings settings, boolean flag);

		/** Sets whether the WebView loads pages in overview mode.
		 */
		public abstract void setLoadWithOverviewMode(WebSettings settings,
				boolean overview);

	}
	/**
	 * Used below ECLAIR_MR1; every setting is silently ignored.
	 */
	static class BaseWebSettingsCompatImpl implements WebSettingsCompatImpl {

		@Override
		public void setAppCacheEnabled(WebSettings settings, boolean flag) {
		}

		@Override
		public void setAppCachePath(WebSettings settings, String appCachePath) {
		}

		@Override
		public void setDomStorageEnabled(WebSettings settings, boolean flag) {
		}

		@Override
		public void setLoadWithOverviewMode(WebSettings settings,
				boolean overview) {
		}

	}
	/**
	 * Forwards each setting unchanged to the matching WebSettingsCompatEclairMr1 method.
	 */
	static class EclairMr1WebSettingsCompatImpl implements WebSettingsCompatImpl {
		
		@Override
		public void setAppCacheEnabled(WebSettings settings, boolean flag) {
			WebSettingsCompatEclairMr1.setAppCacheEnabled(settings, flag);
		}

		@Override
		public void setAppCachePath(WebSettings settings, String appCachePath) {
			WebSettingsCompatEclairMr1.setAppCachePath(settings, appCachePath);
		}

		@Override
		public void setDomStorageEnabled(WebSettings settings, boolean flag) {
			WebSettingsCompatEclairMr1.setDomStorageEnabled(settings, flag);
		}

		@Override
		public void setLoadWithOverviewMode(WebSettings settings,
				boolean overview) {
			WebSettingsCompatEclairMr1.setLoadWithOverviewMode(settings, overview);
		}
		
	}

	/**
	 * Assigned once in the static block and never replaced, so the branch is decided a single time
	 * per process.
	 */
	private static WebSettingsCompatImpl IMPL;

	static {
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.ECLAIR_MR1) {
			IMPL = new EclairMr1WebSettingsCompatImpl();
		}else {
			IMPL = new BaseWebSettingsCompatImpl();
		}
	}

	public static void setAppCacheEnabled(WebSettings settings, boolean flag) {
		IMPL.setAppCacheEnabled(settings, flag);
	}

	public static void setAppCachePath(WebSettings settings, String appCachePath) {
		IMPL.setAppCachePath(settings, appCachePath);
	}

	public static void setDomStorageEnabled(WebSettings settings, boolean flag) {
		IMPL.setDomStorageEnabled(settings, flag);
	}

	public static void setLoadWithOverviewMode(WebSettings settings, boolean overview) {
		IMPL.setLoadWithOverviewMode(settings, overview);
	}

}
