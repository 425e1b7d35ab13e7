/*
 * Detects vendor Android builds. Some checks read system properties through a reflective call to
 * the hidden android.os.SystemProperties.get; others compare Build.BRAND in lower case against a
 * fixed name. Each method recomputes its answer on every call, and nothing is cached.
 */
package com.obterix.move.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtil {
	
	private static final String KEY_MIUI = "ro.miui.ui.version.name";
	private static final String KEY_FLYME = "ro.build.display.id";
	private static final String KEY_EMUI = "ro.build.hw_emui_api_level";
	private static final String KEY_COLOROS = "ro.build.version.opporom";
	
    /**
     * get is static, so the receiver passed to invoke is ignored. Any reflection failure is logged
     * and yields null rather than def, so callers treat null as absent.
     */
    private static String getSystemProperty(String propName, String def) {
        String line;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            line=(String)get.invoke(clz, propName, def);
        } catch (Exception e) {
        	Log.e(e);
        	line=null;
        }
        return line;
    }

	public static boolean isMIUI(){
		boolean isMIUI = false;
		String miui = getSystemProperty(KEY_MIUI, null);
		isMIUI = !TextUtils.isEmpty(miui);
		return isMIUI;
	}

	public static boolean isFLYME5(){
		boolean isFlyme = false;
		String flyme = getSystemProperty(KEY_FLYME, null);
		isFlyme = !TextUtils.isEmpty(flyme) && flyme.toLowerCase().contains("flyme") && !flyme.toLowerCase().contains("flyme os 6");
		return isFlyme;
	}
	
	public static boolean isFLYME6(){
		boolean isFlyme = false;
		String flyme = getSystemProperty(KEY_FLYME, null);
		isFlyme = !TextUtils.isEmpty(flyme) && flyme.toLowerCase().contains("flyme") && flyme.toLowerCase().contains("flyme os 6");
		return isFlyme;
	}
	
	public static boolean isEMUI3(){
		boolean isEMUI3 = false;
		String emui = getSystemProperty(KEY_EMUI, null);
		// A missing property means not EMUI. A value that will not parse counts as EMUI 3 or older
		// here, while isEMUI4 and isEMUI5 return false for it.
		if(!TextUtils.isEmpty(emui)){
			try{
				// Example: "4" gives false here but true in isEMUI4.
				int level = Integer.parseInt(emui);
				isEMUI3 = level <= 3;
			}catch(Exception e){
				Log.e(e);
				isEMUI3 = true;
			}
		}
		return isEMUI3;
	}
	
	public static boolean isEMUI4(){
		boolean isEMUI4 = false;
		String emui = getSystemProperty(KEY_EMUI, null);
		if(!TextUtils.isEmpty(emui)){
			try{
				int level = Integer.parseInt(emui);
				isEMUI4 = level == 4;
			}catch(Exception e){
				Log.e(e);
			}
		}
		return isEMUI4;
	}

	public static boolean isEMUI5(){
		boolean isEMUI5 = false;
		String emui = getSystemProperty(KEY_EMUI, null);
		if(!TextUtils.isEmpty(emui)){
			try{
				int level = Integer.parseInt(emui);
				isEMUI5 = level == 5;
			}catch(Exception e){
				Log.e(e);
			}
		}
		return isEMUI5;
	}
	/**
	 * For an oppo brand and the same property value, isColorOs2 and isColorOs3 split on whether
	 * the ColorOS property contains "v3". A missing value or "V2.1" means 2, while "V3.0.0" means
	 * 3. Other brands return false from both.
	 */
	public static boolean isColorOs2() {
		boolean isColor = false;
		String brand = Build.BRAND;
		if (!TextUtils.isEmpty(brand)) {
			if (brand.toLowerCase().equals("oppo")) {
				String coloros = BuildProperties.newInstance().getProperty(KEY_COLOROS);
				if (coloros == null || !coloros.toLowerCase().contains("v3")) {
					isColor = true;
				}
			}
		}
		return isColor;
	}

	public static boolean isColorOs3() {
		String brand = Build.BRAND;
		if (!TextUtils.isEmpty(brand)) {
			if (brand.toLowerCase().equals("oppo")) {
				String coloros = BuildProperties.newInstance().getProperty(KEY_COLOROS);
				if (coloros != null && coloros.toLowerCase().contains("v3")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isVIVO(){
		boolean isVIVO = false;
		String brand = Build.BRAND;
		if(!TextUtils.isEmpty(brand)){
			// The brand checks compare the whole lowercased brand, so "VIVO" matches but "vivo-x"
			// does not.
			isVIVO = brand.toLowerCase().equals("vivo");
		}
		return isVIVO;
	}
	
	public static boolean isSAMSUNG(){
		boolean isSAMSUNG = false;
		String brand = Build.BRAND;
		if(!TextUtils.isEmpty(brand)){
			isSAMSUNG = brand.toLowerCase().equals("samsung");
		}
		return isSAMSUNG;
	}
	
	public static boolean isCoolPad(){
		boolean isCoolPad = false;
		String brand = Build.BRAND;
		if(!TextUtils.isEmpty(brand)){
			isCoolPad = brand.toLowerCase().equals("coolpad");
		}
		return isCoolPad;
	}
	
	public static boolean isOnePlus(){
		boolean isOnePlus = false;
		String brand = Build.BRAND;
		if(!TextUtils.isEmpty(brand)){
			isOnePlus = brand.toLowerCase().equals("oneplus");
		}
		return isOnePlus;
	}
	
}
