/*
 * Application-wide constants: a version number, the root storage folder name, the server base
 * address, an encryption key string, model name strings for particular devices, the settings file
 * name, the page size and relative paths for temporary and downloadable files.
 */
package com.obterix.move;

public class SystemConst {
	public static final int VER = 9;// 版本号
	public static final String ROOT_PATH = "kuqi";// 根目录文件夹名称
	public static final String MT = "4";// MT
	public static final String HOST = "http://aa.app.example/";// 服务器地址
	public static final String DES_KEY = "DES_KEY_PLACEHOLDER";// des加密KEY
	public static final String DEVICE_NAME_MEIZU_MX = "M032";// 魅族MX
	public static final String DEVICE_NAME_MEIZU_MX2 = "M040";// 魅族MX2
	public static final String DEVICE_NAME_MEIZU_MX3 = "M351";// 魅族MX3
	public static final String DEVICE_NAME_MEIZU_M9 = "meizu_m9";// 魅族M9
	public static final String DEVICE_NAME_GT_I9200 = "GT-I9200";//三星Mega
	public static final String DEVICE_NAME_HTC_ONE_X = "HTC One X";//HTC One X
	public static final String DEVICE_NAME_MI_1SC = "MI 1SC";//小米1s
	public static final String DEVICE_NAME_MI_2SC = "MI 2SC";//小米M2S
	public static final String DEVICE_NAME_KINDLE_FIRE = "Kindle Fire";//kindle fire
	public static final String DEVICE_NAME_HTC_INCREDIBLE = "HTC Incredible S";//HTC Incredible S
	public static final String DEVICE_NAME_SONY_C6802 = "C6802";//SONY XL39h
	public static final String DEVICE_NAME_HTC_802 = "HTC 802";//HTC802D
	
	public static final String SYSTEM_SETTING_NAME = "SYSTEM_SETTING";//系统配置文件名称
	
	public static final int PAGE_SIZE = 10;
	
	/**
	 * Both relative paths end with a slash, so a file name can be appended directly.
	 */
	public static final String RELATIVE_PATH_TEMPORARY = "temp/";//暂存文件关联路径
	public static final String RELATIVE_PATH_DOWNLOAD = "download/";//可下载的文件关联路径
}
