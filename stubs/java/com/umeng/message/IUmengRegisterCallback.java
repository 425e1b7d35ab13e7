package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback (see PushAgent for why a stand-in).
 */
public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String errorCode, String errorMessage);
}
