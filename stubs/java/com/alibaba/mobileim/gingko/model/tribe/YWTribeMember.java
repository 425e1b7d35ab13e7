package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Stand-in for the OpenIM SDK's tribe member (see com.alibaba.mobileim.YWAPI): a contact with its
 * role in the tribe (YWTribeRole.type). Members are equal when user id and app key are.
 */
public class YWTribeMember implements IYWContact {
	private final String userId;
	private final String appKey;
	private final int tribeRole;

	public YWTribeMember(String userId, String appKey, int tribeRole) {
		this.userId = userId;
		this.appKey = appKey;
		this.tribeRole = tribeRole;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	public int getTribeRole() {
		return tribeRole;
	}

	/**
	 * The name shown for the member. With no profile server there is no nick, so it is the user
	 * id either way.
	 */
	public String getTribeMemberShowName(boolean useTribeNick) {
		return userId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YWTribeMember)) {
			return false;
		}
		YWTribeMember other = (YWTribeMember) o;
		return userId.equals(other.userId) && (appKey == null ? other.appKey == null : appKey.equals(other.appKey));
	}

	@Override
	public int hashCode() {
		return userId.hashCode() * 31 + (appKey == null ? 0 : appKey.hashCode());
	}
}
