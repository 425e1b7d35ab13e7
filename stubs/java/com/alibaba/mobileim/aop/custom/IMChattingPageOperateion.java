package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Stand-in for the OpenIM SDK's chat page operation advice (see com.alibaba.mobileim.YWAPI): the
 * base the app's ChattingOperationCustom overrides. The defaults leave the SDK's own behaviour.
 */
public class IMChattingPageOperateion {
	protected final Pointcut pointcut;

	public IMChattingPageOperateion(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** The message sent when a chat opens: by default none. */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationFirstCreated) {
		return null;
	}

	/** A view for a custom message: by default none (the SDK's view is used). */
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return null;
	}

	/** The reply bar items: by default the SDK's own list as it is. */
	public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> replyBarItemList) {
		return replyBarItemList;
	}
}
