package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's conversation list listener (see com.alibaba.mobileim.YWAPI): told
 * on the main looper when a conversation is added or changes.
 */
public interface IYWConversationListener {
	void onItemUpdated();
}
