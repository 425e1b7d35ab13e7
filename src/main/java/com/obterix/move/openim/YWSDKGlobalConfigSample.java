/*
 * Singleton IM SDK global configuration that turns on each feature switch it overrides: tribe @
 * features, auto login, blacklist, compressed contact heads, input status, read marks and
 * conversation drafts, and sets a profile refresh gap. getInstance creates the single instance
 * with a null pointcut using double-checked locking.
 */
package com.obterix.move.openim;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {

	/**
	 * volatile so a thread that sees a non-null value in the unsynchronized first check also sees
	 * the finished object.
	 */
	public static volatile YWSDKGlobalConfigSample mInstance = null;

	private YWSDKGlobalConfigSample(Pointcut pointcut) {
		super(pointcut);
	}

	public static YWSDKGlobalConfigSample getInstance() {
		if (mInstance == null) {
			synchronized (YWSDKGlobalConfigSample.class) {
				// Checked again inside the lock so two threads racing past the first check create
				// only one instance.
				if (mInstance == null) {
					mInstance = new YWSDKGlobalConfigSample(null);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 是否开启群里的@相关特性
	 */
	@Override
	public boolean enableTheTribeAtRelatedCharacteristic() {
		return true;
	}

	/**
	 * 是否开启自动登录
	 */
	@Override
	public boolean enableAutoLogin() {
		return true;
	}

	/**
	 * 是否开启黑名单
	 */
	@Override
	public boolean enableBlackList() {
		return true;
	}

	/**
	 * 是否开启头像下载时压缩
	 */
	@Override
	public boolean enableCompressContactHead() {
		return true;
	}

	/**
	 * 是否开启对方输入状态提示
	 */
	@Override
	public boolean enableInputStatus() {
		return true;
	}

	/**
	 * 是否开启消息已读标记
	 */
	@Override
	public boolean enableMsgReadStatus() {
		return true;
	}

	/**
	 * 是否开启会话草稿
	 */
	@Override
	public boolean enableConversationDraft() {
		return true;
	}

	/**
	 * 联系人profile信息更新时间间隔
	 * 
	 * @return 更新时间间隔
	 */
	@Override
	public long getReadyProfileReUpdateTimeGap() {
		// Evaluates to 86400, the number of seconds in a day.
		return 24 * 60 * 60;
	}

}
