package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWMessageType (see com.alibaba.mobileim.YWAPI): only the send
 * states.
 */
public class YWMessageType {
	public enum SendState {
		/** kept in the conversation */
		sended,
		/** not sent */
		failed
	}
}
