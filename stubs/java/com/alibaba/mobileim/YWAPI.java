package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM (Alibaba mobileim, "YW") SDK, which no registry serves. A plain
 * in-memory stand-in with no server: YWAPI keeps one YWIMKit per user and app key; each kit holds
 * that user's conversations, tribes and contacts as the app itself adds them, for the life of the
 * process, and calls back the listeners and callbacks it is given on the main looper.
 */
public class YWAPI {

	private static String sAppKey;
	private static final Map<String, YWIMKit> KITS = new HashMap<String, YWIMKit>();

	public static void init(Application application, String appKey) {
		SysUtil.setApplication(application);
		sAppKey = appKey;
	}

	public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
		if (sAppKey == null) {
			throw new IllegalStateException("YWAPI.init has not been called");
		}
		String key = appKey + ":" + userId;
		YWIMKit kit = KITS.get(key);
		if (kit == null) {
			kit = new YWIMKit(userId, appKey);
			KITS.put(key, kit);
		}
		return kit;
	}
}
