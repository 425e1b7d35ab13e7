package com.alibaba.mobileim.channel.util;

/**
 * Stand-in for the OpenIM SDK's AccountUtils (see com.alibaba.mobileim.YWAPI). The stand-in's long
 * ids (conversation ids) are "<prefix>:<short id>"; the short id is the part after the last ':'.
 */
public class AccountUtils {

	public static String getShortUserID(String longId) {
		if (longId == null) {
			return null;
		}
		int index = longId.lastIndexOf(':');
		return index >= 0 ? longId.substring(index + 1) : longId;
	}
}
