package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * Stand-in for the OpenIM SDK's tribe conversation body (see com.alibaba.mobileim.YWAPI): the
 * tribe.
 */
public class YWTribeConversationBody {
	private final YWTribe tribe;

	public YWTribeConversationBody(YWTribe tribe) {
		this.tribe = tribe;
	}

	public YWTribe getTribe() {
		return tribe;
	}
}
