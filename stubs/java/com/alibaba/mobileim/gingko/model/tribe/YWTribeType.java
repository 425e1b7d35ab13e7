package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Stand-in for the OpenIM SDK's tribe type (see com.alibaba.mobileim.YWAPI).
 */
public enum YWTribeType {
	CHATTING_TRIBE, CHATTING_GROUP
}
