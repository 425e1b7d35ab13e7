/*
 * Holds the app and placement identifiers that the ad helpers in this package pass to the ad SDK.
 */
package com.obterix.move.ad;

public class ADConfig {
	public static final String APPID = "YOUR_APP_ID";
	public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
	public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
}
