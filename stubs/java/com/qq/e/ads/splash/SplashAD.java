package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK's SplashAD (no registry serves the SDK). No ad is ever
 * served: like the SDK, it starts fetching when built, and the listener hears onNoAD on the main
 * looper, so the app goes on. The container and skip view are left untouched.
 */
public class SplashAD {

	public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
			final SplashADListener listener, int fetchDelay) {
		if (listener == null) {
			return;
		}
		final AdError error = new AdError(AdError.NO_AD, "no splash ad for position " + posId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(error);
			}
		});
	}
}
