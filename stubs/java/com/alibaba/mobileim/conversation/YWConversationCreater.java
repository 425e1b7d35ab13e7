package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's conversation creator (see com.alibaba.mobileim.YWAPI; the
 * conversation service of com.alibaba.mobileim.YWIMKit gives one).
 */
public abstract class YWConversationCreater {

	/** The one-to-one conversation with the user, made if there is none yet. */
	public abstract YWConversation createConversationIfNotExist(String userId);
}
