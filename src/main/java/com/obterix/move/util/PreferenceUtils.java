/*
 * Wraps SharedPreferences for the app's stored settings. Typed getters and setters take a Context
 * and share one private file, alongside fixed-key helpers for the initialized version, network
 * mode and flags. The object helpers store Java-serialized objects as Base64 text in a file the
 * caller names. ShowType flags and read flags live in two further files, and these groups, like
 * getLastVersionString, always go through ApplicationInit.baseContext. Every write uses commit,
 * which saves synchronously, and its boolean result is ignored.
 */
package com.obterix.move.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class PreferenceUtils {
	
	/**
	 * Values stored under KEY_NETWORK_ENABLE. The default of 0 in getNetworkEnable equals
	 * NETWORK_ASK, so an unset value reads as ask.
	 */
	public static final int NETWORK_ASK = 0;
	public static final int NETWORK_DISABLE = 1;
	public static final int NETWORK_ENABLE = 2;
	public static final boolean NETWORK_LISTENER = true;

	/**
	 * 保存是否开启了网络过滤模式
	 */
	private static final String KEY_NETWORK_ENABLE = "network_enable";

	/**
	 * 保存程序是否做过初始化
	 */
	private static final String KEY_APP_INITIAL = "app_initial";
	/**
	 * 是否监听网络变化
	 */
	private static final String KEY_ENABLE_NETWORK_LISTENING = "enable_network_listening";
	/**
	 * 显示网络状态
	 */
	private static final String KEY_SHOW_NETWORK_STATUS = "show_network_status";
	/**
	 * 标记是否显示过
	 */
	private static final String SHOWED_NAME = "HAS_SHOWED";

	/**
	 * The name of each constant, as returned by the default enum toString, is its key in the
	 * HAS_SHOWED file. Renaming a constant therefore orphans its stored flag.
	 */
	public static enum ShowType {
		/** 首页预留空间提示 */
		home_record,
		/** 红包提示 */
		red_package,
		/** 等级张图专题提示 */
		level_hint_point,
		/** 骑行中的操作提示 */
		guide_riding,
		/** 发布界面打点提示 */
		release_point,
		/** 骑行相机提示 */
		guide_riding_camera,
		/** 应用市场白名单设置 */
		white_list_setting,
		//拍照处理指导
		photo_proces_hint
	}

	/**
	 * All typed getters and setters that take a context share this one file.
	 */
	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("kuqi_init", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("kuqi_init", Context.MODE_PRIVATE).edit();
	}
	

	/**
	 * 程序界面是否已经被初始化
	 * @param version
	 * @return 该版本已初始化过返回True
	 */
	
	public static boolean isInitialized(String version) {
		// A null or empty version is never initialized. Otherwise it must equal the stored string
		// exactly; for example, stored "2.1" and passed "2.1.0" gives false.
		boolean isInit = false;
		if(!StringUtil.isEmpty(version)){
			isInit = version.equals(getLastVersionString());
		}
		return isInit;
	}
	
	/**
	 * Process-wide cache of the stored version. setInitialized writes the preference but leaves
	 * this field as it is, so a value cached earlier keeps being returned. While nothing is
	 * stored, the field stays null and every call reads the file again.
	 */
	public static String mLastVersion;
	public static String getLastVersionString(){
		if(mLastVersion == null){
			mLastVersion = getPreference(ApplicationInit.baseContext).getString(KEY_APP_INITIAL, null);
		}
		return mLastVersion;
	}
	public static void setInitialized(Context context, String version) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(KEY_APP_INITIAL, version);
		editor.commit();
	}
	
	/**
	 * 判断网络流量是否已设置过过滤模式
	 * @param context
	 * @return
	 */
	public static int getNetworkEnable(Context context) {
		return getPreference(context).getInt(KEY_NETWORK_ENABLE, 0);
	}
	/**
	 * 设置网络流量为已设置过过滤模式
	 * @param context
	 * @param networkEnable
	 */
	public static void setNetworkEnable(Context context, int networkEnable) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(KEY_NETWORK_ENABLE, networkEnable);
		editor.commit();
	}
	/**
	 * 判断是否开启了网络变化监听
	 * @param context
	 * @return
	 */
	public static boolean isEnableNetworkListening(Context context) {
		return getPreference(context).getBoolean(KEY_ENABLE_NETWORK_LISTENING, false);
	}
	public static void setEnableNetworkListening(Context context, boolean visiable) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_ENABLE_NETWORK_LISTENING, visiable);
		editor.commit();
	}
	/**
	 * 判断是否显示了网路收集状态栏
	 * @param context
	 * @return
	 */
	public static boolean isShowNetworkStatus(Context context) {
		return getPreference(context).getBoolean(KEY_SHOW_NETWORK_STATUS, false);
	}
	public static void setShowNetworkStatus(Context context, boolean visiable) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_SHOW_NETWORK_STATUS, visiable);
		editor.commit();
	}
	
	public static void setLoadingTimes(Context context,int times) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("loadingtimes", times);
		editor.commit();
	}
	
	public static int getLoadingTimes(Context context) {
		return getPreference(context).getInt("loadingtimes", 0);
	}

	public static void saveObjectInSP(Object obj, String spName) {
		saveObjectInSP(obj, spName,"object");
	}
	/**
	 * obj and everything it references must be Serializable. Otherwise writeObject throws
	 * NotSerializableException, an IOException that is logged, and nothing is written. Base64
	 * output is ASCII, so new String with the default charset keeps it intact.
	 */
	public static void saveObjectInSP(Object obj, String spName,String key) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		try { 
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String objBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sp.edit();       
			editor.putString(key, objBase64);  
			editor.commit();                  
		} catch (IOException e) {                            
			Log.e(e);
        } 
	}

	public static Object getObjectFromSP(String spName) {
		return getObjectFromSP(spName,"object");
	}
	
	/**
	 * Clears every key in the named file, not just "object", so values saved there under other
	 * keys with the three-argument save are removed too.
	 */
	public static void clearObjectFromSP(String spName) {
	    SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.clear();
	    editor.commit();
	}
	
	/**
	 * Returns null when the key is missing, because the empty default fails the isEmpty check, or
	 * when decoding or deserialization fails. The caller casts the result to the type it saved.
	 */
	public static Object getObjectFromSP(String spName,String key) {
		Object obj = null;
	    SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String objBase64 = sp.getString(key, "");
        if(!TextUtils.isEmpty(objBase64)){
        	try {
        		byte[] base64 = Base64.decodeBase64(objBase64.getBytes());
        		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        		ObjectInputStream bis;
				bis = new ObjectInputStream(bais);
        		obj = bis.readObject();
        		
			} catch (Exception e) {
				Log.e(e);
			}      
        }
        return obj;
	}
	
	
	/**
	 * 标记是否显示过
	 * @param type
	 * @param show
	 */
	public static void setShowState(ShowType type, boolean show) {
		// A null type writes nothing, and hasShow likewise returns false for null.
		if (type != null) {
			SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(SHOWED_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(type.toString(), show);
			edit.commit();
		}
	}

	/**
	 * 是否显示过
	 * @param type
	 * @return
	 */
	public static boolean hasShow(ShowType type) {
		boolean isShow = false;
		if (type != null) {
			SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(SHOWED_NAME,
					Context.MODE_PRIVATE);
			isShow = sp.getBoolean(type.toString(), false);
		}
		return isShow;
	}
	
	
	public static int getInt(Context context,String key) {
		return getPreference(context).getInt(key, 0);
	}
	
	public static void setInt(Context context,String key, int i) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, i);
		editor.commit();
	}
	
	public static long getLong(Context context,String key) {
		// In these typed getters, missing keys read as 0, "" or false, so a stored zero and an
		// absent key cannot be told apart.
		return getPreference(context).getLong(key, 0l);
	}

	public static void setLong(Context context,String key, long time) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, time);
		editor.commit();
	}
	
	public static String getString(Context context,String key) {
		return getPreference(context).getString(key, "");
	}
	
	public static void setString(Context context,String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}
	
	public static boolean getBoolean(Context context,String key,boolean defValue) {
		SharedPreferences p = getPreference(context);
		return p.getBoolean(key, defValue);
	}
	public static boolean getBoolean(Context context,String key) {
		return getBoolean(context, key, false);
	}
	
	public static void setBoolean(Context context,String key, boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Uses its own HAS_READ file, separate from kuqi_init and HAS_SHOWED, so the same key can hold
	 * independent values in each.
	 */
	public static boolean hasRead(String  key) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("HAS_READ",
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	public static void setHasRead(String key, boolean value) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("HAS_READ",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}


}
