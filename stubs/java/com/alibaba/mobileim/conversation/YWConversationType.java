package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWConversationType (see com.alibaba.mobileim.YWAPI).
 */
public enum YWConversationType {
	P2P, Tribe, SHOP, Custom
}
