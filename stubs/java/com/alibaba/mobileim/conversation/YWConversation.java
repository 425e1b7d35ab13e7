package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Stand-in for the OpenIM SDK's YWConversation (see com.alibaba.mobileim.YWAPI; the conversation
 * service of com.alibaba.mobileim.YWIMKit holds them in memory).
 */
public abstract class YWConversation {

	public abstract String getConversationId();

	public abstract YWConversationType getConversationType();

	/** a YWP2PConversationBody, a YWTribeConversationBody, or for a custom conversation its YWCustomConversationUpdateModel */
	public abstract Object getConversationBody();

	public abstract boolean isTop();

	/** number of unread messages in the conversation */
	public abstract int getUnreadCount();

	public abstract MessageSender getMessageSender();

	public abstract MessageLoader getMessageLoader();

	public interface MessageSender {
		/** Sends (keeps) the message; the callback hears onSuccess(message) or onError. */
		void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback);
	}

	public interface MessageLoader {
		void deleteAllMessage();

		/** the conversation's messages, oldest first */
		java.util.List<YWMessage> getMessages();
	}
}
