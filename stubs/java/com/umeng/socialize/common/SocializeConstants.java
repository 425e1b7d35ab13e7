package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng socialize SDK's SocializeConstants (see com.umeng.socialize.UMShareAPI):
 * only the app key the app sets.
 */
public class SocializeConstants {
	public static String APPKEY;
}
