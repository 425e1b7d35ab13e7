package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the OpenIM SDK's notification advice (see com.alibaba.mobileim.YWAPI): the base the
 * app's NotificationInitSampleHelper overrides. With no server no message arrives, so the stand-in
 * posts no notifications itself.
 */
public class IMNotification {
	protected final Pointcut pointcut;

	public IMNotification(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** The intent a notification click starts: by default the SDK's own. */
	public Intent getCustomNotificationIntent(Intent defaultIntent, YWConversation conversation, YWMessage latestMessage, int conversationCount) {
		return defaultIntent;
	}

	/** The notification text: by default the latest message's content, with the unread count when more than one. */
	public String getNotificationTips(YWConversation conversation, YWMessage latestMessage, int allCount) {
		if (latestMessage == null) {
			return null;
		}
		return allCount > 1 ? "[" + allCount + "] " + latestMessage.getContent() : latestMessage.getContent();
	}
}
