package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's conversation list operation advice (see
 * com.alibaba.mobileim.YWAPI): the base the app's ConversationListOperationCustom overrides. Each
 * hook returns whether the app handled the event; by default it did not, and the SDK acts.
 */
public class IMConversationListOperation {
	protected final Pointcut pointcut;

	public IMConversationListOperation(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** A click on a conversation. */
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	/** A long click on a conversation (the SDK would offer its top/delete menu). */
	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		return false;
	}
}
