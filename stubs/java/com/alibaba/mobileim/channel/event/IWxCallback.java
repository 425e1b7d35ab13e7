package com.alibaba.mobileim.channel.event;

/**
 * Stand-in for the OpenIM SDK's callback (see com.alibaba.mobileim.YWAPI): the stand-in answers it
 * on the main looper.
 */
public interface IWxCallback {
	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}
