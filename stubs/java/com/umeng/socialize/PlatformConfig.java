package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Umeng socialize SDK's PlatformConfig (see UMShareAPI for why a stand-in): keeps
 * the id and secret (and Sina's redirect address) the app gives each platform.
 */
public class PlatformConfig {

	private static final Map<SHARE_MEDIA, String[]> CONFIGS = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

	public static void setWeixin(String appId, String appSecret) {
		CONFIGS.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
		CONFIGS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		CONFIGS.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
		CONFIGS.put(SHARE_MEDIA.QZONE, new String[] { appId, appKey });
	}

	public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
		CONFIGS.put(SHARE_MEDIA.SINA, new String[] { appKey, appSecret, redirectUrl });
	}

	/** whether the app has configured the platform */
	static boolean isConfigured(SHARE_MEDIA platform) {
		return CONFIGS.containsKey(platform);
	}
}
