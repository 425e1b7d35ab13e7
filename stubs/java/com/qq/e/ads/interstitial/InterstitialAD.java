package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK's InterstitialAD (no registry serves the SDK). No ad is ever
 * served: loadAD ends with the listener hearing onNoAD on the main looper, and show() has nothing
 * to show.
 */
public class InterstitialAD {

	private final String posId;
	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.posId = posId;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		final AbstractInterstitialADListener l = listener;
		if (l == null) {
			return;
		}
		final AdError error = new AdError(AdError.NO_AD, "no interstitial ad for position " + posId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onNoAD(error);
			}
		});
	}

	/** Shows the received ad; none is ever received, so nothing is shown. */
	public void show() {
	}
}
