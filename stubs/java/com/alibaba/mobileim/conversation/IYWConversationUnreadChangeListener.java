package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's unread count listener (see com.alibaba.mobileim.YWAPI): told on
 * the main looper when the total unread count changes.
 */
public interface IYWConversationUnreadChangeListener {
	void onUnreadChange();
}
