/*
 * Supplies the OpenIM SDK's notification hooks through an IMNotification subclass. The tips,
 * ticker, custom intent and sound hooks return null or 0, and the intent and tips overloads defer
 * to super. The quiet, vibration and sound flags return false for every conversation. Only the
 * icon and the app name come from this app's resources.
 */
package com.obterix.move.openim;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.obterix.move.ApplicationInit;
import com.obterix.move.R;

/**
 * 通知栏消息
 */
 public class NotificationInitSampleHelper extends IMNotification {
	public NotificationInitSampleHelper(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * IMNotification重写的函数<br>
	 * 通知栏提示内容
	 * @return 需要返回的文字内容
	 */
	public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int totalUnReadCount, IMSmilyCache smilyHelper) {
		// This variant returns no text, while the three-argument overload at the end keeps the
		// SDK's tips.
		return null;
	}

	/**
	 * IMNotification重写的函数
	 * @return 设置指定会话不提示
	 */
	public boolean needQuiet(YWConversation conversation, YWMessage message)
	{
		// The vibration and sound hooks below also return false unconditionally, with no
		// per-conversation rule.
		return false;
	}

	/**
	 * IMNotification重写的函数
	 * @return 设置指定会话不播放震动
	 */
	public boolean needVibrator(YWConversation conversation, YWMessage message)
	{
		return false;
	}

	/**
	 * IMNotification重写的函数
	 * @return 设置指定会话不提示音
	 */
	public boolean needSound(YWConversation conversation, YWMessage message)
	{
		return false;
	}


	/**
	 * IMNotification重写的函数<br>
	 * 自定义通知栏点击Intent
	 * @return getCustomNotificationIntent返回null，则使用默认
	 */
	public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int totalUnReadCount) {
        return null;
	}

	/**
	 * IMNotification重写的函数<br>
	 * 自定义通知栏点击Intent
	 * @return getCustomNotificationIntent返回null，则使用默认
	 */
	public Intent getCustomNotificationIntent(Intent defaultIntent, YWConversation conversation, YWMessage lastestMessage, int conversationCount){
		// Leaves the SDK's default intent as built by super.
		return super.getCustomNotificationIntent(defaultIntent, conversation, lastestMessage, conversationCount);
	}

	/**
	 * 返回通知栏图标
	 * @return 指定通知栏图标
	 */
	public int getNotificationIconResID() {
		return R.drawable.icon;
	}

	/**
	 * 获取应用名称
	 * @return 应用名称
	 */
	public String getAppName() {
		// Needs ApplicationInit.baseContext to be set before the SDK first asks for the name.
		return ApplicationInit.baseContext.getString(R.string.app_name);
	}

	/**
	 * 声音提示资源
	 * @return 声音文件资源id
	 */
	public int getNotificationSoundResId() {
		return 0;
	}

	/**
	 * IMNotification重写的函数
	 * @return TickerMessage
	 */
	public String getTicker(YWConversation conversation, YWMessage lastestMessage, int allCount) {
		return null;
	}


   /**
    * IMNotification重写的函数
    * @return 获取通知栏提示信息内容
    */
    public String getNotificationTips(YWConversation conversation,
            YWMessage lastestMessage, int allCount) {
        return super.getNotificationTips(conversation, lastestMessage, allCount);
    }
}
