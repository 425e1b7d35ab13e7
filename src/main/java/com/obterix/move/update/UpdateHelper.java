/*
 * Persists two update-check settings, the last check time and the "no hint" flag, in the private
 * "setting" SharedPreferences file reached through ApplicationInit.baseContext. Each getter and
 * setter reopens that file, and restoreCheckUpdate writes both defaults back through the setters.
 */
package com.obterix.move.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obterix.move.ApplicationInit;

public class UpdateHelper {

	private static final String TAG_LAST_CHECK_TIME = "lastCheckTime";
	private static final String TAG_CHECK_NO_HINT = "checkUpdateNoHint";
	
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, so CHECK_TIME_WAP is 172,800,000,
	 * two days.
	 */
	public static final long CHECK_TIME_WIFI = 24 * 3600 * 1000;
	public static final long CHECK_TIME_WAP = 2 * CHECK_TIME_WIFI;
	
	private static final long DEFAULT_LAST_CHECK_TIME = 0;
	private static final boolean DEFAULT_CHECK_NO_HINT = false;
	
	private UpdateHelper() {
		
	}
	
	public static long getLastCheckTime() {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return mPrefs.getLong(TAG_LAST_CHECK_TIME, DEFAULT_LAST_CHECK_TIME);
	}
	
	/**
	 * commit writes synchronously, so the value is stored by the time this returns.
	 */
	public static void setLastCheckTime(long lastSmartUpdateTime) {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor ed = mPrefs.edit();
		ed.putLong(TAG_LAST_CHECK_TIME, lastSmartUpdateTime);
		ed.commit();
	}
	
	public static boolean getCheckNoHint() {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return mPrefs.getBoolean(TAG_CHECK_NO_HINT, DEFAULT_CHECK_NO_HINT);
	}
	
	public static void setCheckNoHint(boolean isChecked) {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor ed = mPrefs.edit();
		ed.putBoolean(TAG_CHECK_NO_HINT, isChecked);
		ed.commit();
	}

	/**
	 * Returns both keys to their defaults, zero and false, so a dialog suppressed by the no-hint
	 * choice can appear again on automatic checks.
	 */
	public static void restoreCheckUpdate() {
		setLastCheckTime(DEFAULT_LAST_CHECK_TIME);
		setCheckNoHint(DEFAULT_CHECK_NO_HINT);
	}
	
}
