package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's message life cycle listener (see com.alibaba.mobileim.YWAPI).
 * onMessageLifeBeforeSend may change the message, or return null to stop it being sent.
 */
public interface IYWMessageLifeCycleListener {
	YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

	void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState state);
}
