/*
 * Converts 0–255 brightness levels into the 0–1 window brightness ratio used by
 * WindowManager.LayoutParams, applying per-device minimums and corrections from
 * BrightnessUtilsFit. It also reads or writes the system brightness and brightness-mode settings.
 * Window changes affect only the given Activity, while the Settings calls change the device-wide
 * value.
 */
package com.obterix.move.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.obterix.move.ApplicationInit;

/**
 * 亮度调节工具类
 * */
public class BrightnessUtils {
	public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

	/**0~255*/
	public static final float MAX_BRIGHTNESS = 255f;
	/**最小亮度比例,0~1*/
	public static final float MIN_BRIGHTNESS = 0.04f;

	/**
	 * 获取屏幕亮度
	 * */
	public static int getScreenBrightness(){
		// Stays 0 if reading the setting throws.
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					ApplicationInit.baseContext.getContentResolver(), 
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Log.e( e ) ;
		}
		return nowBrightnessValue;
	}

	/**
	 * 设置亮度比例
	 * @param light 亮度。0~255。
	 * */
	public static float getBrightPerence( int light, boolean isMeasure ){
		float per = -1;
		// -1 is passed straight through; a negative screenBrightness tells the window to follow
		// the system brightness.
		if( light == -1 ){
			return per;
		}
		
		if( light > MAX_BRIGHTNESS )
			light = 255;
		else if( light < 0 )
			light = 0;
		
		// For example, light 128 gives 128/255 ≈ 0.502.
		per = light / MAX_BRIGHTNESS;

		
		boolean isFit = BrightnessUtilsFit.getInstance().isFit();
		// On a listed device its own minimum replaces MIN_BRIGHTNESS, and with isMeasure the ratio
		// is also remapped by measureBrightPerence.
		if(isFit){
			//设置一个最小值
			float min = BrightnessUtilsFit.getInstance().getMinBright();
			if( per < min )
				per = min;
			
			if(isMeasure){
				//平衡测量值和实际值关系
				per = BrightnessUtilsFit.getInstance().measureBrightPerence(per);
			}
		}else{
			//设置一个最小值
			if( per < MIN_BRIGHTNESS )
				per = MIN_BRIGHTNESS;
		}
		
		return per;
	}
	
	
	/**
	 * 恢复屏幕亮度
	 * */
	public static void restoreBrightness(Activity activity, int brightness) {
		if(activity!=null){
			try {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				// Unlike setBrightness, no measurement remap is applied here.
				params.screenBrightness = getBrightPerence(brightness, false);
				activity.getWindow().setAttributes(params);			
			} catch (Exception e) {				
				Log.e( e ) ;
			}
		}
	}
	
	/**
	 * 设置亮度
	 * @param activity 窗体
	 * @param brightness 亮度0~255。
	 * */
	public static void setBrightness(Activity activity, int brightness) {
		if(activity!=null){
			try {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = getBrightPerence( brightness, true);
				activity.getWindow().setAttributes(params);			
			} catch (Exception e) {				
				Log.e( e ) ;
			}
		}
	}

	/**
	 * 设置自动亮度
	 * */
	public static void setAutoBrightness(boolean isAuto){
		try {
			// Writes the system-wide mode; a failed write, for example from a missing settings
			// permission, is only logged.
			Settings.System.putInt(
				ApplicationInit.baseContext.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
				isAuto ? SCREEN_BRIGHTNESS_MODE_AUTOMATIC:SCREEN_BRIGHTNESS_MODE_MANUAL );

			// Observers of the mode setting are notified of the change.
			ApplicationInit.baseContext.getContentResolver().notifyChange(
				Settings.System.getUriFor(SCREEN_BRIGHTNESS_MODE), null);
		}catch (Exception e) {
			Log.e( e ) ;
		}
	}
	/**
	 * 保存设备亮度
	 */
	public static void saveDeviceBrightness(Activity activity, final int brightness) {
		try {
			// The raw 0–255 value is stored without the ratio conversion used for windows.
			android.provider.Settings.System.putInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

			activity.getContentResolver().notifyChange(
					android.provider.Settings.System.getUriFor("screen_brightness"),
					null);
		} catch (Exception e) {
			Log.e( e ) ;
		}
	}
	
}
