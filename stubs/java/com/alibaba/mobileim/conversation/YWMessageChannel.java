package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWMessageChannel (see com.alibaba.mobileim.YWAPI): makes messages.
 */
public class YWMessageChannel {

	public static YWMessage createTextMessage(String text) {
		return new YWMessage(text, false);
	}

	/** A system notice kept on this device only. */
	public static YWMessage createLocalSystemMessage(String text) {
		YWMessage message = new YWMessage(text, true);
		message.setIsLocal(true);
		return message;
	}
}
