package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Stand-in for the OpenIM SDK's contact profile listener (see com.alibaba.mobileim.YWAPI).
 */
public interface IContactProfileUpdateListener {
	void onProfileUpdate(String userId, String appKey);

	void onProfileUpdate();
}
