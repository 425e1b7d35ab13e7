/*
 * Supplies a device identifier by falling back through telephony, Wi-Fi and settings sources and,
 * when all are empty, through a time-based value persisted to storage; URLEmender sends that
 * identifier and its salted MD5. The class also pulls the text between a pair of tags by
 * case-insensitive search. It keeps boolean and float values in the "SYSTEM_SETTING" shared
 * preferences and reports Wi-Fi state. Methods that take no Context read
 * ApplicationInit.baseContext, so that must be set before they are called.
 */
package com.obterix.move.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.storage.StorageTarget;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public class TelephoneUtil {
	/**
	 * get Serial Number
	 * 
	 * @param context
	 * @return unique serial number
	 */
	public static String getSerialNumber(Context context) {
		/*
		 * Falls back from subscriber id to device id, MAC address, ANDROID_ID
		 * and finally a locally stored fake serial number.
		 */
		String serialNumber;
		// A null context skips every system source and goes straight to the stored or newly
		// created fallback value.
		if (context == null) {
			serialNumber = generateFakeSn();
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			serialNumber = tm.getSubscriberId();
			if (TextUtils.isEmpty(serialNumber)) {
				serialNumber = tm.getDeviceId();
				if (TextUtils.isEmpty(serialNumber)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					serialNumber = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(serialNumber)) {
						// Separators are stripped, so a MAC such as aa:bb:cc:dd:ee:ff becomes
						// aabbccddeeff; the else branch runs only when the address is empty.
						serialNumber = serialNumber.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "");
					} else if (TextUtils.isEmpty(serialNumber)) {
						serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				}
			}
			// Also catches an empty ANDROID_ID, so an empty value from any source ends in the
			// fallback.
			if (TextUtils.isEmpty(serialNumber)) {
				serialNumber = generateFakeSn();
			}
		}
		return serialNumber;
	}

	/**
	 * Returns the value stored in the fakesn file when one can be read; otherwise it creates one
	 * from the current time in milliseconds and writes it, so later calls return the same
	 * identifier.
	 */
	public static String generateFakeSn() {
		String strCurTime = null;
		String snPath = StorageUtils.getAbsolutePath("/download/backup/fakesn");
		if(!TextUtils.isEmpty(snPath)) {
			// A missing or unreadable file throws here and is caught. An empty file does too,
			// because read returns -1 and the String constructor rejects that length. Either way
			// strCurTime stays null, and only the first 256 bytes are ever read.
			try {
				InputStream is = new FileInputStream(snPath);
				try {
					byte[] b = new byte[256];
					int lenght = is.read(b);
					strCurTime = new String(b, 0, lenght);
				} finally {
					is.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(TextUtils.isEmpty(strCurTime)) {
			strCurTime = String.valueOf(System.currentTimeMillis());
			ArrayList<String> pathList = new ArrayList<String>();
			
			// The file is written to the storage target only when it reports enough space. A
			// second copy goes under the memory lib path whenever the chosen path lies outside it.
			StorageTarget storageTarget = StorageUtils.buildStoragePath("/download/backup/fakesn", StorageUtils.DEFAULT_FILE_SIZE);
			if(storageTarget.isEnoughToCreate()) {
				pathList.add(storageTarget.getEnoughPath());
			}
			
			if(!TextUtils.isEmpty(storageTarget.getEnoughPath()) && !storageTarget.getEnoughPath().startsWith(StorageUtils.getMemoryLibPath())) {
				pathList.add(StorageUtils.getMemoryLibPath() + "/download/backup/fakesn");
			}
			for(int i = 0; i < pathList.size(); i++) {
				File infoFile = new File(pathList.get(i));
				try {
					if (!infoFile.exists()) {
						// Parent folders are created before the first write; a failure for one
						// path is logged and the next path is still tried.
						infoFile.getParentFile().mkdirs();
					}

					FileOutputStream out = new FileOutputStream(infoFile);
					try {
						out.write(strCurTime.getBytes());
						out.flush();
					} finally {
						out.close();
					}
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
		return strCurTime;
	}

	/**
	 * get IMEI
	 * 
	 * @return
	 */
	public static String getIMEI() {
		// Returns the fallback identifier from getSerialNumber, which tries the subscriber id
		// before the device id.
		return TelephoneUtil.getSerialNumber(ApplicationInit.baseContext);
	}

	/**
	 * Get IMSI（international mobile subscriber identity）
	 */
	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager) ApplicationInit.baseContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty id becomes null, so callers see one value for "no IMSI"; a null from the
		// manager passes through unchanged.
		String imsi = tm.getSubscriberId();
		if ("".equals(imsi)) {
			imsi = null;
		}

		return imsi;
	}

	/**
	 * get MD5
	 * 
	 * @param coder
	 * @return
	 */
	public static String getMD5Hex(String coder) {
		// The fixed salt is appended before hashing, so the digest differs from a plain MD5 of the
		// input; URLEmender sends it as the sign parameter.
		return DigestUtils.md5Hex(coder + "YOUR_SIGN_SALT");
	}

	/**
	 * get SessionId
	 * 
	 * @param xml
	 * @return
	 */
	public static String getSessionId(String xml) {
		return getXMLValueByTag(xml, "sessionid");
	}

	/**
	 * get value from tag
	 * 
	 * @param xml
	 * @param tag
	 * @return
	 */
	public static String getXMLValueByTag(String xml, String tag) {
		String s = null;
		if (xml == null || xml.equals("")) {
			return s;
		}
		// Text and tag are lower-cased only for the search, so the returned value keeps its
		// original case. For example, "<SessionId>abc</SessionId>" with tag "sessionid" gives open
		// 0, start 0 + 9 + 2 = 11 and end 14, and returns "abc".
		int open = xml.toLowerCase(Locale.getDefault()).indexOf("<" + tag.toLowerCase(Locale.getDefault()) + ">");
		if (open < 0) {
			return s;
		}
		int start = open + tag.length() + 2;
		// The first closing tag after the opening tag ends the value; a null or empty xml, or a
		// missing tag, returns null.
		int end = xml.toLowerCase(Locale.getDefault()).indexOf("</" + tag.toLowerCase(Locale.getDefault()) + ">", start);
		if (end < 0) {
			return s;
		}
		s = xml.substring(start, end);
		return s;
	}

	/**
	 * local storage
	 * 
	 * @param keyName
	 * @param keyValue
	 * @return
	 */
	public static boolean storeBooleanPropInfo(String keyName, boolean keyValue) {
		boolean bValue = false;
		SharedPreferences pref = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);

		// Reports success when the commit succeeds or, failing that, when the key is already
		// present from an earlier write.
		if (pref.edit().putBoolean(keyName, keyValue).commit() || pref.contains(keyName)) {
			bValue = true;
		}
		return bValue;
	}

	/**
	 * get local prop info
	 * 
	 * @param keyName
	 * @return
	 */
	public static boolean getBooleanPropInfo(String keyName) {
		SharedPreferences pref = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
		return pref.getBoolean(keyName, false);
	}
	public static final String SIM_STATE_ABSENT = "0";
	public static final String SIM_STATE_READY = "1";
	/**
	 * local storage
	 * 
	 * @param keyName
	 * @param keyValue
	 * @return
	 */
	public static boolean storeFloatPropInfo(String keyName, float keyValue) {
		boolean bValue = false;
		SharedPreferences pref = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);

		float f = getFloatPropInfo(keyName);
		// The new value is added to the stored one rather than replacing it: with 1.5 stored,
		// storing 2 leaves 3.5, and a missing key counts as 0.
		if (pref.edit().putFloat(keyName, f + keyValue).commit() || pref.contains(keyName)) {
			bValue = true;
		}
		return bValue;
	}

	/**
	 * local storage
	 * 
	 * @param keyName
	 * @return
	 */
	public static boolean clearFloatPropInfo(String keyName) {
		boolean bValue = false;
		SharedPreferences pref = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
		// Resets the running total that storeFloatPropInfo accumulates; the result follows the
		// same rule as the store methods.
		if (pref.edit().putFloat(keyName, 0).commit() || pref.contains(keyName)) {
			bValue = true;
		}
		return bValue;
	}

	/**
	 * get local prop info
	 * 
	 * @param keyName
	 * @return
	 */
	public static float getFloatPropInfo(String keyName) {
		SharedPreferences pref = ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
		return pref.getFloat(keyName, 0);
	}

	/**
	 * wifi enable
	 * 
	 * @return
	 */
	public static boolean isWifiEnable() {
		WifiManager wf = (WifiManager) ApplicationInit.baseContext.getSystemService(Context.WIFI_SERVICE);
		// Only WIFI_STATE_ENABLED counts; enabling, disabling and unknown states return false.
		return wf.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? true : false;
	}
}
