package com.alibaba.mobileim;

/**
 * Stand-in for the OpenIM SDK's YWIMCore (see YWAPI): the account a kit belongs to.
 */
public class YWIMCore {
	private final String loginUserId;

	YWIMCore(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	/** the user id the kit was made for */
	public String getLoginUserId() {
		return loginUserId;
	}
}
