/*
 * Keeps the auto-pause, push and map-type settings in a lazily created singleton backed by the
 * private "setting" preferences file. Each setter commits the preference synchronously and then
 * updates the in-memory field. The getters return only those in-memory copies.
 */
package com.obterix.move.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obterix.move.ApplicationInit;

public class SettingContent{

	public static SettingContent setting = null;

	/**
	 * The first call loads the values with defaults of true, true and 1. Later calls return the
	 * cached object without reading preferences again.
	 */
	public static SettingContent getInstance(){
		if(setting != null){
			return setting; 
		}else{
			setting = new SettingContent();
			SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences("setting",Context.MODE_PRIVATE);
			setting.isAutoPause = mPrefs.getBoolean("isAutoPause", true);
			setting.isPush = mPrefs.getBoolean("isPush", true);
			setting.mapType = mPrefs.getInt("mapType",1);
			return setting;
		}
	}

	/**
	 * Resets only auto pause to true and map type to 1; the push value is left untouched.
	 */
	public void setDefalutSetting() {
		Editor ed = getEditor("setting");
		ed.putBoolean("isAutoPause",true);
		ed.putInt("mapType", 1);
		ed.commit();
		this.isAutoPause = true;
		this.mapType = 1;
	}
	
	private static Editor getEditor(String name) {
		SharedPreferences mPrefs = ApplicationInit.baseContext.getSharedPreferences(name,Context.MODE_PRIVATE);
		return mPrefs.edit();
	}
	
	private boolean isAutoPause;
	public void setAutoPause(boolean isAutoPause){
		Editor ed = getEditor("setting");
		ed.putBoolean("isAutoPause", isAutoPause);
		// commit writes synchronously, and the field is updated after the write.
		ed.commit();
		this.isAutoPause = isAutoPause;
	}

	private boolean isPush;
	public void setPush(boolean isPush){
		Editor ed = getEditor("setting");
		ed.putBoolean("isPush", isPush);
		ed.commit();
		this.isPush = isPush;
	}

	
	private int mapType = 1;
	public void setMapType(int mapType){
		Editor ed = getEditor("setting");
		ed.putInt("mapType", mapType);
		ed.commit();
		this.mapType = mapType;
	}
	
	public boolean isAutoPause() {
		return isAutoPause;
	}

	public boolean isPush() {
		return isPush;
	}

	public int getMapType() {
		return mapType;
	}

	/** Toggles the map type between 1 and 2. */
	public int changeMapType(){
		// Any value other than 1 or 2 is left as it is. The current value is returned, so 1
		// becomes 2 and the method returns 2.
		if(mapType == 1){
			setMapType(2);
		}else if(mapType == 2){
			setMapType(1);
		}
		return mapType;
	}
}
