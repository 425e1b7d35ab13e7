package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's custom conversation model (see com.alibaba.mobileim.YWAPI): the
 * identity and content of an app-defined conversation.
 */
public class YWCustomConversationUpdateModel {
	private String identity;
	private String content;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
