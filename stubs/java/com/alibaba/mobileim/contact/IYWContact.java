package com.alibaba.mobileim.contact;

/**
 * Stand-in for the OpenIM SDK's contact (see com.alibaba.mobileim.YWAPI).
 */
public interface IYWContact {
	String getUserId();

	String getAppKey();
}
