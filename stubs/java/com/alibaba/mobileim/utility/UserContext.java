package com.alibaba.mobileim.utility;

/**
 * Stand-in for the OpenIM SDK's user context (see com.alibaba.mobileim.YWAPI): which user and app
 * key a kit, and the helpers handed its context, work for.
 */
public class UserContext {
	private final String userId;
	private final String appKey;

	public UserContext(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	public String getShortUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}
}
