package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWMessage (see com.alibaba.mobileim.YWAPI): a text or a system
 * message, made by YWMessageChannel.
 */
public class YWMessage {
	private final String content;
	private final boolean system;
	private boolean isLocal;

	YWMessage(String content, boolean system) {
		this.content = content;
		this.system = system;
	}

	public String getContent() {
		return content;
	}

	/** whether this is a system notice rather than a message the user wrote */
	public boolean isSystemMessage() {
		return system;
	}

	/** A local message is kept on this device only. */
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public boolean isLocal() {
		return isLocal;
	}
}
