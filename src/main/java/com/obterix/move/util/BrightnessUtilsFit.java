/*
 * Detects whether the device model matches one of a few listed models and holds that model's
 * brightness quirks: a minimum brightness ratio, a night brightness value, and a linear remap
 * between measured and actual brightness. BrightnessUtils reads these through the singleton to
 * decide which minimum to apply.
 */
package com.obterix.move.util;

/**
 * 亮度工具类:
 * 用于适配一些不同设备
 * */
public class BrightnessUtilsFit {
	
	/**
	 * Holder idiom: the instance, and with it the model check, is built on the first getInstance
	 * call.
	 */
	private static class Holder {
		public static final BrightnessUtilsFit INSTANCE = new BrightnessUtilsFit();
	}

	public static BrightnessUtilsFit getInstance() {
		return Holder.INSTANCE;
	}
	
	private static class Const{
		/**魅族M9*/
		public static final Entry MEIZU_M9 = new Entry("meizu_m9", 0.04f);
		/**中兴V880*/
		public static final Entry ZTE_U_V880 = new Entry("ZTE-U V880", 1/17f);
		/**小米手机(普通版)*/
		public static final Entry MI_1S = new Entry("MI 1S", 1/100f);
		/**魅族MX*/
		public static final Entry MEIZU_MX = new Entry("M032", 0 , 155);
		/**华为9510*/
		public static final Entry HUAWEI_9510 = new Entry("HUAWEI U9510E", 1/10f);
	}
	
	private boolean isFit;
	private boolean isDayFit;
	private boolean isNightFit;
	private Entry entry = new Entry();
	
	
	/**
	 * Checks run in order and the first match wins; a model that matches none leaves every flag
	 * false, and getMinBright then returns 0.
	 */
	private BrightnessUtilsFit (){
		entry.model = android.os.Build.MODEL;
		entry.minBright = 0;
		isFit = false;
		isDayFit = false;
		isNightFit = false;

		if(entry.equals(Const.ZTE_U_V880)){
			isFit = true;
			isDayFit = true;
			entry.minBright = Const.ZTE_U_V880.minBright;
		}else if(entry.equals(Const.MI_1S)){
			isFit = true;
			entry.minBright = Const.MI_1S.minBright;
		}else if(entry.equals(Const.MEIZU_M9)){
			isFit = true;
			entry.minBright = Const.MEIZU_M9.minBright;
		}else if(entry.equals(Const.MEIZU_MX)){
			isNightFit = true;
			entry.nightBrightness = Const.MEIZU_MX.nightBrightness;
		}else if(entry.equals(Const.HUAWEI_9510)){
			isFit = true;
			isDayFit = true;
			entry.minBright = Const.HUAWEI_9510.minBright;
		}
	}
	
	public Entry getEntry() {
		return entry;
	}
	
	
	
	public boolean isFit() {
		return isFit;
	}

	public boolean isDayFit() {
		return isDayFit;
	}

	public boolean isNightFit() {
		return isNightFit;
	}

	public float getMinBright() {
		return isFit? entry.minBright : 0;
	}


	public int getNightBrightness() {
		return isNightFit? entry.nightBrightness : 0;
	}

	/**
	 * 平衡测量亮度值和实际亮度值
	 * **/
	public float measureBrightPerence(float perence){
		if(entry.equals(Const.MEIZU_M9)){
			float FLOAT_MIN = 0.47f;
			float FLOAT_MAX = 1 - FLOAT_MIN;
			perence = per(perence, FLOAT_MIN, FLOAT_MAX);
		}
		return perence;
	}

	/**
	 * 平衡测量亮度值和实际亮度值(反函数)
	 * **/
	public int inverseBrightPerence(int bright){
		if(entry.equals(Const.MEIZU_M9)){
			float FLOAT_MIN = 0.47f;
			float FLOAT_MAX = 1 - FLOAT_MIN;
			float per = bright / BrightnessUtils.MAX_BRIGHTNESS;
			// Undoes measureBrightPerence on the 0–255 scale: 200 gives 200/255 ≈ 0.784, then
			// (0.784 − 0.47)/0.53 ≈ 0.593, times 255 ≈ 151; values below 0.47 clamp to 0.
			bright = (int)(((per - 0.47)/FLOAT_MAX) * 255.0);
			if(bright<0)
				bright=0;
		}

		return bright;
	}

	//线性映射: FLOAT_MIN + x * FLOAT_MAX
	private static float per(float x, float FLOAT_MIN, float FLOAT_MAX){
		return FLOAT_MIN + (x* FLOAT_MAX);
	}
	
	/**
	 * 工程机型实体
	 * **/
	private static class Entry {
		public String model;
		/**最小亮度,0~1。如:1/255*/
		public float minBright;
		/**夜间适配bug的亮度值, 1~255*/
		public int nightBrightness;
		
		public Entry() {
		}
		
		public Entry(String model,float light) {
			this.model = model;
			this.minBright = light;
		}
		
		public Entry(String model,float light, int brightness) {
			this.model = model;
			this.minBright = light;
			this.nightBrightness = brightness;
		}
		
		@Override
		public boolean equals(Object o) {
			// Matches when this model equals the other's or begins with it, so a device model with
			// extra trailing text still matches the listed prefix; the device entry must therefore
			// be the receiver.
			boolean result = super.equals(o);
			if(!result)
				if(o!=null && o instanceof Entry){
					Entry other = (Entry)o;
					if(this.model.equals(other.model) || this.model.startsWith(other.model)){
						result = true;
					}
				}
			return result;
		}
	}

}
