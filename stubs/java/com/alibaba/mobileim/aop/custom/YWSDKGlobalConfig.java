package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * Stand-in for the OpenIM SDK's global config advice (see com.alibaba.mobileim.YWAPI): the
 * switches the app's YWSDKGlobalConfigSample overrides. By default every feature is off and
 * profiles are re-read once a day (the gap in seconds).
 */
public class YWSDKGlobalConfig {
	protected final Pointcut pointcut;

	public YWSDKGlobalConfig(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	public boolean enableTheTribeAtRelatedCharacteristic() {
		return false;
	}

	public boolean enableAutoLogin() {
		return false;
	}

	public boolean enableBlackList() {
		return false;
	}

	public boolean enableCompressContactHead() {
		return false;
	}

	public boolean enableInputStatus() {
		return false;
	}

	public boolean enableMsgReadStatus() {
		return false;
	}

	public boolean enableConversationDraft() {
		return false;
	}

	public long getReadyProfileReUpdateTimeGap() {
		return 24 * 60 * 60;
	}
}
