package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Stand-in for the OpenIM SDK's tribe role (see com.alibaba.mobileim.YWAPI). type is the number a
 * YWTribeMember's getTribeRole() gives: 1 the host, 4 an ordinary member.
 */
public enum YWTribeRole {
	TRIBE_HOST(1),
	TRIBE_MEMBER(4);

	public final int type;

	YWTribeRole(int type) {
		this.type = type;
	}
}
