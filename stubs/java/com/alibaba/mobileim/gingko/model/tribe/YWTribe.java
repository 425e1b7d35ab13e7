package com.alibaba.mobileim.gingko.model.tribe;

import java.util.List;

/**
 * Stand-in for the OpenIM SDK's YWTribe (see com.alibaba.mobileim.YWAPI): a tribe (group) as one
 * user's kit sees it. The member list is the kit's own, so count and role follow its changes.
 */
public class YWTribe {
	/** receive and remind */
	public static final int MSG_REC_DEFAULT = 2;

	private final long tribeId;
	private final String tribeName;
	private final YWTribeType tribeType;
	private final String loginUserId;
	private final List<YWTribeMember> members;
	private int msgRecType = MSG_REC_DEFAULT;

	public YWTribe(long tribeId, String tribeName, YWTribeType tribeType, String loginUserId, List<YWTribeMember> members) {
		this.tribeId = tribeId;
		this.tribeName = tribeName;
		this.tribeType = tribeType;
		this.loginUserId = loginUserId;
		this.members = members;
	}

	public long getTribeId() {
		return tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}

	public YWTribeType getTribeType() {
		return tribeType;
	}

	public int getMemberCount() {
		return members.size();
	}

	/** the login user's role in the tribe, or null when the user is not in it */
	public YWTribeRole getTribeRole() {
		for (YWTribeMember member : members) {
			if (member.getUserId().equals(loginUserId)) {
				for (YWTribeRole role : YWTribeRole.values()) {
					if (role.type == member.getTribeRole()) {
						return role;
					}
				}
			}
		}
		return null;
	}

	/** 2 receive and remind, 1 receive without reminding, 0 do not receive */
	public int getMsgRecType() {
		return msgRecType;
	}

	public void setMsgRecType(int msgRecType) {
		this.msgRecType = msgRecType;
	}
}
