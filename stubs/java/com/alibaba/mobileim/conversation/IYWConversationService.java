package com.alibaba.mobileim.conversation;

import java.util.List;

/**
 * Stand-in for the OpenIM SDK's conversation service (see com.alibaba.mobileim.YWAPI;
 * com.alibaba.mobileim.YWIMKit implements it in memory).
 */
public interface IYWConversationService {
	void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

	int getAllUnreadCount();

	void updateOrCreateCustomConversation(YWCustomConversationUpdateModel model);

	void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

	YWConversationCreater getConversationCreater();

	void addConversationListener(IYWConversationListener listener);

	/** top conversations first (the latest set first), then the latest active first */
	List<YWConversation> getConversationList();

	void setTopConversation(YWConversation conversation);

	void removeTopConversation(YWConversation conversation);

	/** the conversation of a tribe the user is in, or null */
	YWConversation getTribeConversation(long tribeId);

	/** the one-to-one conversation with the user, or null if there is none */
	YWConversation getConversationByUserId(String userId);
}
