/*
 * Keeps the voice settings in the private SharedPreferences file "tts_setting" and mirrors them in
 * one shared in-memory instance. getInstance reads every key, with defaults, on the first call and
 * returns the same object afterwards. Each setter commits its key synchronously and then updates
 * the field, so getters reflect what was last written. getRateValue maps a stored frequency index
 * to its amount.
 */
package com.obterix.move.tts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obterix.move.ApplicationInit;

public class TtsSettingHelper {
	/**
	 * Null until the first getInstance call, then reused by every later call.
	 */
	public static TtsSettingHelper setting = null;
	private String speaker, volume, speed;
	private boolean isMileageTts;
	private int lauguageType;
	private int rateType;
	private int mileageRate;
	private int timeRate;

	public static TtsSettingHelper getInstance() {
		if (setting != null) {
			return setting;
		}
		setting = new TtsSettingHelper();

		// ApplicationInit.baseContext must already be set before the first call.
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("tts_setting", Activity.MODE_PRIVATE);
		setting.speaker = mPrefs.getString("speaker", "0");
		setting.volume = mPrefs.getString("volume", "9");
		setting.speed = mPrefs.getString("speed", "6");
		setting.isMileageTts = mPrefs.getBoolean("isMileageTts", true);

		setting.lauguageType = mPrefs.getInt("lauguageType", 0);

		setting.rateType = mPrefs.getInt("rateType", 0);
		// Both indices default to 1, which getRateValue maps to 5000 for mileage and 600 for time.
		setting.mileageRate = mPrefs.getInt("mileageRate", 1);
		setting.timeRate = mPrefs.getInt("timeRate", 1);

		return setting;
	}

	/**
	 * Opens a new editor on each call. The file name must match the one used in getInstance.
	 */
	private static Editor getEditor() {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("tts_setting", Activity.MODE_PRIVATE);
		return mPrefs.edit();
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		Editor ed = getEditor();
		ed.putString("speaker", speaker);
		ed.commit();
		this.speaker = speaker;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		Editor ed = getEditor();
		ed.putString("volume", volume);
		ed.commit();
		this.volume = volume;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		Editor ed = getEditor();
		ed.putString("speed", speed);
		ed.commit();
		this.speed = speed;
	}

	public boolean isMileageTts() {
		return isMileageTts;
	}

	public void setMileageTts(boolean isMileageTts) {
		Editor ed = getEditor();
		ed.putBoolean("isMileageTts", isMileageTts);
		ed.commit();
		this.isMileageTts = isMileageTts;
	}

	public int getLauguageType() {
		return lauguageType;
	}

	public void setLauguageType(int lauguageType) {
		Editor ed = getEditor();
		ed.putInt("lauguageType", lauguageType);
		ed.commit();
		this.lauguageType = lauguageType;
	}

	public int getRateType() {
		return rateType;
	}

	public int getMileageRate() {
		return mileageRate;
	}

	public int getTimeRate() {
		return timeRate;
	}

	/**
	 * All three values go into one commit, so the type and both indices are stored together.
	 */
	public void setRateSetting(int rateType, int mileageRate, int timeRate) {
		Editor ed = getEditor();
		ed.putInt("rateType", rateType);
		ed.putInt("mileageRate", mileageRate);
		ed.putInt("timeRate", timeRate);
		ed.commit();

		this.rateType = rateType;
		this.mileageRate = mileageRate;
		this.timeRate = timeRate;
	}

	// Mileage rates are in meters, time rates in seconds
	public double getRateValue(int rateType, int rate) {
		// An index outside the tables keeps the value at 0. For example, rateType 1 with rate 3
		// returns 0.
		double value = 0;
		if (rateType == 0) {
			if (rate == 0) {
				value = 1000;
			} else if (rate == 1) {
				value = 5000;
			} else if (rate == 2) {
				value = 10000;
			} else if (rate == 3) {
				value = 30000;
			}
		} else {
			if (rate == 0) {
				value = 300;
			} else if (rate == 1) {
				value = 600;
			} else if (rate == 2) {
				value = 1800;
			}
		}
		return value;
	}
}
