/*
 * Loads one interstitial ad for the given activity and shows it once the SDK reports it received;
 * a failed load only logs the error code and message.
 */
package com.obterix.move.ad;

import android.app.Activity;

import com.obterix.move.util.Log;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class InterstitialADHelper {
	public static void showAd(Activity activity){
		final InterstitialAD iad = new InterstitialAD(activity, ADConfig.APPID, ADConfig.InterteristalPosID);
		iad.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(AdError error) {
				Log.i(String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
			}
			@Override
			public void onADReceive() {
				Log.i("onADReceive");
				// Showing waits for this callback because the ad cannot be displayed until the
				// load completes.
				iad.show();
			}
		});
		// The listener is attached before loading starts, so both the receive and failure
		// callbacks are in place when results arrive.
		iad.loadAD();
	}
}
